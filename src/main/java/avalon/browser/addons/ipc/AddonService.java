/*
 * Defines a binder interface for an add-on and both ends of its transport. Stub.asInterface gives
 * a caller either a local AddonService or a Proxy. The Proxy turns each call into a Parcel that
 * holds the interface token and the arguments, and sends it under a fixed transaction code.
 * Stub.onTransact on the receiving side checks the token, reads the arguments in the same order,
 * calls the implementation, then writes a no-exception marker followed by the result. Lists travel
 * as typed lists of Packet, and both ends depend on the shared DESCRIPTOR and the TRANSACTION_
 * numbering.
 */
package avalon.browser.addons.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface AddonService extends IInterface {
    /**
     * Implementations extend this abstract class to be served over binder; it receives incoming
     * transactions and dispatches each one to the AddonService method the subclass provides.
     */
    abstract class Stub extends Binder implements AddonService {
        /**
         * Returns null for a null binder. If the binder reports a local AddonService under
         * DESCRIPTOR, the caller gets that object and calls it directly with no parceling.
         * Otherwise the caller gets a new Proxy that sends every call through the binder.
         */
        public static AddonService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof AddonService) {
                return (AddonService) iin;
            }
            return new AddonService.Stub.Proxy(obj);
        }

        /**
         * Runs on the receiving side for each incoming call. Every case except
         * INTERFACE_TRANSACTION checks the token first, then reads arguments in exactly the order
         * the matching Proxy method wrote them, because a Parcel is read by position. For example,
         * listBookmarks reads a string, an int and a string, so swapping two reads would take the
         * int from a string slot. Returning true reports the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel src, Parcel dest, int flags) throws RemoteException {
            switch (code) {
                // This is Binder's built-in descriptor query. The reply carries only DESCRIPTOR,
                // with no token check and no exception marker, so a remote caller can learn which
                // interface this object serves.
                case INTERFACE_TRANSACTION:
                    dest.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start: {
                    // enforceInterface reads the token that the Proxy wrote first and throws
                    // SecurityException if it differs from DESCRIPTOR, so a parcel built for
                    // another interface is rejected before any argument is read.
                    src.enforceInterface(DESCRIPTOR);
                    this.start();
                    // The no-exception marker is written even for void methods, because each Proxy
                    // method calls readException, which consumes it, before returning.
                    dest.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    src.enforceInterface(DESCRIPTOR);
                    this.stop();
                    dest.writeNoException();
                    return true;
                }
                case TRANSACTION_getName: {
                    src.enforceInterface(DESCRIPTOR);
                    String result = this.getName();
                    dest.writeNoException();
                    // The result string goes after the marker, matching the Proxy side, which
                    // calls readException and then readString in that order.
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    src.enforceInterface(DESCRIPTOR);
                    String result = this.getVersion();
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_getAuthor: {
                    src.enforceInterface(DESCRIPTOR);
                    String result = this.getAuthor();
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_getDescription: {
                    src.enforceInterface(DESCRIPTOR);
                    String result = this.getDescription();
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_getState: {
                    src.enforceInterface(DESCRIPTOR);
                    int result = this.getState();
                    dest.writeNoException();
                    // The state is sent as a raw int; this interface assigns no meaning to its
                    // values.
                    dest.writeInt(result);
                    return true;
                }
                case TRANSACTION_searchItems: {
                    src.enforceInterface(DESCRIPTOR);
                    // The two strings arrive in call order: the Proxy's text argument first, then
                    // its token.
                    String _arg0 = src.readString();
                    String _arg1 = src.readString();
                    List<Packet> result = this.searchItems(_arg0, _arg1);
                    dest.writeNoException();
                    // writeTypedList writes the element count, or -1 for a null list, then a
                    // presence flag for each element followed by that Packet's own writeToParcel
                    // output. The Proxy rebuilds the list with createTypedArrayList.
                    dest.writeTypedList(result);
                    return true;
                }
                // Uses the same wire layout as searchItems, two strings in and a Packet list out,
                // but under code 9 instead of 8.
                case TRANSACTION_queryByName: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String _arg1 = src.readString();
                    List<Packet> result = this.queryByName(_arg0, _arg1);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                // listItems, listHistory and listFavorites share one layout, a single string in
                // and a Packet list out, and differ only in their codes: 10, 11 and 12.
                case TRANSACTION_listItems: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    List<Packet> result = this.listItems(_arg0);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_listHistory: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    List<Packet> result = this.listHistory(_arg0);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_listFavorites: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    List<Packet> result = this.listFavorites(_arg0);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                // Three strings in and one string out; text, transform and url are read in that
                // order.
                case TRANSACTION_transformText: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String _arg1 = src.readString();
                    String _arg2 = src.readString();
                    String result = this.transformText(_arg0, _arg1, _arg2);
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_queryMatching: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String _arg1 = src.readString();
                    String _arg2 = src.readString();
                    List<Packet> result = this.queryMatching(_arg0, _arg1, _arg2);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_resolveLink: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    // Here the int sits between the two strings, so the Proxy must write url,
                    // itemType and sessionId in exactly that order.
                    int _arg1 = src.readInt();
                    String _arg2 = src.readString();
                    String result = this.resolveLink(_arg0, _arg1, _arg2);
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                // Same argument layout as resolveLink, string, int, string, but the reply is a
                // Packet list instead of a single string.
                case TRANSACTION_listBookmarks: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    int _arg1 = src.readInt();
                    String _arg2 = src.readString();
                    List<Packet> result = this.listBookmarks(_arg0, _arg1, _arg2);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                // getSetting and getPreference both take one string and return one string; only
                // their codes, 17 and 19, tell them apart on the wire.
                case TRANSACTION_getSetting: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String result = this.getSetting(_arg0);
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_listCategory: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    List<Packet> result = this.listCategory(_arg0);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getPreference: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String result = this.getPreference(_arg0);
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_filterResults: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String _arg1 = src.readString();
                    String _arg2 = src.readString();
                    List<Packet> result = this.filterResults(_arg0, _arg1, _arg2);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                // getToken takes a single string key and returns a single string; null values pass
                // through readString and writeString unchanged.
                case TRANSACTION_getToken: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String result = this.getToken(_arg0);
                    dest.writeNoException();
                    dest.writeString(result);
                    return true;
                }
                case TRANSACTION_listRelated: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    String _arg1 = src.readString();
                    String _arg2 = src.readString();
                    List<Packet> result = this.listRelated(_arg0, _arg1, _arg2);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_listItemsPaged: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    int _arg1 = src.readInt();
                    // A boolean travels as an int, and any non-zero value reads as true. The
                    // Proxy's 1 and 0 therefore round-trip, and a 2 from some other sender would
                    // also read as true.
                    boolean _arg2 = src.readInt() != 0;
                    List<Packet> result = this.listItemsPaged(_arg0, _arg1, _arg2);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_listItemsFiltered: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    int _arg1 = src.readInt();
                    boolean _arg2 = src.readInt() != 0;
                    // The url string follows the boolean here, so this case reads string, int,
                    // int, string.
                    String _arg3 = src.readString();
                    List<Packet> result = this.listItemsFiltered(_arg0, _arg1, _arg2, _arg3);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_listItemsPagedLimit: {
                    src.enforceInterface(DESCRIPTOR);
                    String _arg0 = src.readString();
                    int _arg1 = src.readInt();
                    boolean _arg2 = src.readInt() != 0;
                    // The limit int comes after the boolean, so this case reads four values where
                    // listItemsPaged reads three.
                    int _arg3 = src.readInt();
                    List<Packet> result = this.listItemsPagedLimit(_arg0, _arg1, _arg2, _arg3);
                    dest.writeNoException();
                    dest.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_reset: {
                    src.enforceInterface(DESCRIPTOR);
                    // reset has no arguments and no result. Its reply carries only the marker,
                    // which the Proxy checks to surface any failure.
                    this.reset();
                    dest.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling, which answers its own
            // built-in codes and returns false for the rest, marking the call as not handled.
            return super.onTransact(code, src, dest, flags);
        }

        /**
         * Client-side implementation returned by asInterface when no local object is found. It
         * holds only the remote binder and makes one synchronous transaction per method call.
         */
        private static class Proxy implements AddonService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Hands back the binder this proxy was built around, not a new object.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void start() throws RemoteException {
                // Two parcels are taken from the pool: src carries the request and dest receives
                // the reply.
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    // The token must be written before any argument, because Stub.onTransact
                    // checks it with enforceInterface before it reads anything else.
                    src.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so transact blocks until the remote
                    // onTransact has filled dest. It can throw RemoteException, for example
                    // DeadObjectException when the remote process has died.
                    remote.transact(TRANSACTION_start, src, dest, 0);
                    // readException consumes the marker the Stub wrote. If the remote side wrote
                    // an exception there instead, it is rethrown here in the caller.
                    dest.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including a throw from transact or readException; neither parcel may be used
                    // afterwards.
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, src, dest, 0);
                    dest.readException();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    // As with start and stop, the reset reply is only the marker, but
                    // readException still has to run so that a remote failure reaches this caller.
                    remote.transact(TRANSACTION_reset, src, dest, 0);
                    dest.readException();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String getName() throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getName, src, dest, 0);
                    dest.readException();
                    // The return expression is evaluated before the finally block recycles dest,
                    // so the string is read while the reply parcel is still valid.
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersion, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String getAuthor() throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAuthor, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String getDescription() throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDescription, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, src, dest, 0);
                    dest.readException();
                    // The int is read directly after the marker, mirroring the writeInt that
                    // follows writeNoException on the Stub side.
                    return dest.readInt();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> searchItems(String text, String token) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    // Arguments go in the order the Stub reads them, text then token. Renaming a
                    // parameter changes nothing on the wire, but swapping these two lines would
                    // swap the values at the receiver.
                    src.writeString(text);
                    src.writeString(token);
                    remote.transact(TRANSACTION_searchItems, src, dest, 0);
                    dest.readException();
                    // createTypedArrayList reads the count the Stub wrote and rebuilds each
                    // present element with Packet.CREATOR. A count of -1 yields null, so a caller
                    // receives null whenever the implementation returned a null list.
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listItems(String sessionId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    // This single string is the only argument of listItems; listHistory and
                    // listFavorites send the same shape under their own codes.
                    src.writeString(sessionId);
                    remote.transact(TRANSACTION_listItems, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listHistory(String sessionId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(sessionId);
                    remote.transact(TRANSACTION_listHistory, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listFavorites(String sessionId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(sessionId);
                    remote.transact(TRANSACTION_listFavorites, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String transformText(String text, String transform, String url) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    // The three strings are written in the order the Stub's transformText case
                    // reads them: text, transform, url.
                    src.writeString(text);
                    src.writeString(transform);
                    src.writeString(url);
                    remote.transact(TRANSACTION_transformText, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> queryMatching(String query, String sessionId, String parameters) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(query);
                    src.writeString(sessionId);
                    src.writeString(parameters);
                    remote.transact(TRANSACTION_queryMatching, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String resolveLink(String url, int itemType, String sessionId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(url);
                    // itemType is written between the two strings to match the read order in the
                    // Stub's resolveLink case.
                    src.writeInt(itemType);
                    src.writeString(sessionId);
                    remote.transact(TRANSACTION_resolveLink, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listBookmarks(String title, int itemType, String sessionId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(title);
                    // This is the same string, int, string order as resolveLink; only the code and
                    // the reply type differ.
                    src.writeInt(itemType);
                    src.writeString(sessionId);
                    remote.transact(TRANSACTION_listBookmarks, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String getSetting(String key) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(key);
                    remote.transact(TRANSACTION_getSetting, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> queryByName(String directory, String sessionId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    // directory is written first and sessionId second, so the Stub's queryByName
                    // case receives them as its first and second strings.
                    src.writeString(directory);
                    src.writeString(sessionId);
                    remote.transact(TRANSACTION_queryByName, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listCategory(String category) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(category);
                    remote.transact(TRANSACTION_listCategory, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String getPreference(String key) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(key);
                    remote.transact(TRANSACTION_getPreference, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> filterResults(String query, String sessionId, String filter) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(query);
                    src.writeString(sessionId);
                    // filter is the third string, read last by the Stub's filterResults case.
                    src.writeString(filter);
                    remote.transact(TRANSACTION_filterResults, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public String getToken(String sessionId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(sessionId);
                    remote.transact(TRANSACTION_getToken, src, dest, 0);
                    dest.readException();
                    return dest.readString();
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listRelated(String url, String sessionId, String randomId) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(url);
                    src.writeString(sessionId);
                    // randomId is written third, matching the third readString in the Stub's
                    // listRelated case.
                    src.writeString(randomId);
                    remote.transact(TRANSACTION_listRelated, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listItemsPaged(String sessionId, int page, boolean isNext) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(sessionId);
                    src.writeInt(page);
                    // true becomes 1 and false becomes 0; the Stub turns the int back into a
                    // boolean with != 0.
                    src.writeInt((isNext ? 1 : 0));
                    remote.transact(TRANSACTION_listItemsPaged, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listItemsFiltered(String sessionId, int page, boolean requestPage, String url) throws RemoteException{
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(sessionId);
                    src.writeInt(page);
                    src.writeInt((requestPage ? 1 : 0));
                    // url follows the boolean int, so the Stub reads it as the fourth value, after
                    // sessionId, page and the flag.
                    src.writeString(url);
                    remote.transact(TRANSACTION_listItemsFiltered, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }

            @Override
            public List<Packet> listItemsPagedLimit(String sessionId, int page,boolean isNext, int limit) throws RemoteException {
                Parcel src = Parcel.obtain();
                Parcel dest = Parcel.obtain();
                try {
                    src.writeInterfaceToken(DESCRIPTOR);
                    src.writeString(sessionId);
                    src.writeInt(page);
                    src.writeInt((isNext ? 1 : 0));
                    // limit is written last, after the boolean, matching the Stub's fourth read in
                    // its listItemsPagedLimit case.
                    src.writeInt(limit);
                    remote.transact(TRANSACTION_listItemsPagedLimit, src, dest, 0);
                    dest.readException();
                    return dest.createTypedArrayList(Packet.CREATOR);
                } finally {
                    dest.recycle();
                    src.recycle();
                }
            }
        }

        /**
         * The interface token shared by both ends. Each Proxy call writes it first,
         * enforceInterface checks it, INTERFACE_TRANSACTION returns it, and asInterface looks up
         * local objects by it. If a client and a service disagree on it, every call except the
         * descriptor query is rejected with SecurityException.
         */
        private static final String DESCRIPTOR = "avalon.browser.addons.framework.IAddon";

        /**
         * Codes run from 1 through 26 with no gaps. 1 equals IBinder.FIRST_CALL_TRANSACTION, so
         * none of them collides with Binder's reserved codes such as INTERFACE_TRANSACTION. The
         * Stub switch and each Proxy call must use the same value for a method, so a renumbering
         * has to reach both ends.
         */
        static final int TRANSACTION_start = 0x00000001;
        static final int TRANSACTION_stop = 0x00000002;
        static final int TRANSACTION_getName = 0x00000003;
        static final int TRANSACTION_getVersion = 0x00000004;
        static final int TRANSACTION_getAuthor = 0x00000005;
        static final int TRANSACTION_getDescription = 0x00000006;
        static final int TRANSACTION_getState = 0x00000007;
        static final int TRANSACTION_searchItems = 0x00000008;
        static final int TRANSACTION_queryByName = 0x00000009;
        static final int TRANSACTION_listItems = 0x0000000a;
        static final int TRANSACTION_listHistory = 0x0000000b;
        static final int TRANSACTION_listFavorites = 0x0000000c;
        static final int TRANSACTION_transformText = 0x0000000d;
        static final int TRANSACTION_queryMatching = 0x0000000e;
        static final int TRANSACTION_resolveLink = 0x0000000f;
        static final int TRANSACTION_listBookmarks = 0x00000010;
        static final int TRANSACTION_getSetting = 0x00000011;
        static final int TRANSACTION_listCategory = 0x00000012;
        static final int TRANSACTION_getPreference = 0x00000013;
        static final int TRANSACTION_filterResults = 0x00000014;
        static final int TRANSACTION_getToken = 0x00000015;
        static final int TRANSACTION_listRelated = 0x00000016;
        static final int TRANSACTION_listItemsPaged = 0x00000017;
        static final int TRANSACTION_listItemsFiltered = 0x00000018;
        static final int TRANSACTION_listItemsPagedLimit= 0x00000019;
        /**
         * reset takes 26 even though it is declared third in the interface, so a method's code
         * does not follow its place in the declarations below.
         */
        static final int TRANSACTION_reset = 0x0000001a;
    }

    /**
     * Each method is declared to throw RemoteException because, when called through a Proxy, it
     * becomes a binder transaction that can fail in transport.
     */
    void start() throws RemoteException;

    void stop() throws RemoteException;

    void reset() throws RemoteException;

    String getName() throws RemoteException;

    String getVersion() throws RemoteException;

    String getAuthor() throws RemoteException;

    String getDescription() throws RemoteException;

    /**
     * The implementation's int is returned unchanged across binder; no state values are defined in
     * this interface.
     */
    int getState() throws RemoteException;

    List<Packet> searchItems(String term, String sessionId) throws RemoteException;

    List<Packet> queryByName(String directory, String sessionId) throws RemoteException;

    List<Packet> queryMatching(String query, String sessionId, String parameters) throws RemoteException;

    List<Packet> listItems(String sessionId) throws RemoteException;

    List<Packet> listFavorites(String sessionId) throws RemoteException;

    List<Packet> listHistory(String sessionId) throws RemoteException;

    /**
     * The parameter names here and in the Proxy differ, url versus title, but only argument
     * position is carried on the wire.
     */
    List<Packet> listBookmarks(String url, int itemType, String sessionId) throws RemoteException;

    List<Packet> listCategory(String category) throws RemoteException;

    List<Packet> listRelated(String url, String sessionId, String token) throws RemoteException;

    /**
     * requestPage is sent as the int 1 or 0 and read back on the Stub side as non-zero or zero.
     */
    List<Packet> listItemsPaged(String sessionId, int page, boolean requestPage) throws RemoteException;

    List<Packet> listItemsFiltered(String sessionId, int page, boolean requestPage, String url) throws RemoteException;

    /**
     * This has the same leading arguments as listItemsPaged with an extra int, limit, appended
     * after the boolean.
     */
    List<Packet> listItemsPagedLimit(String sessionId, int page, boolean requestPage, int limit) throws RemoteException;

    String transformText(String text, String transform, String url) throws RemoteException;

    String resolveLink(String url, int itemType, String sessionId) throws RemoteException;

    String getSetting(String name) throws RemoteException;

    String getPreference(String key) throws RemoteException;

    List<Packet> filterResults(String query, String sessionId, String filter) throws RemoteException;

    String getToken(String sessionId) throws RemoteException;
}
