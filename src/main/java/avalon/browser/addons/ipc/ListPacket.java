/*
 * Unlike the fixed-id packets, the caller supplies the type id passed to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

/**
 * One class for the list types 7, 9, 10, 11 and 12; it keeps the id it was read with.
 */
public class ListPacket extends ValuePacket {
    ListPacket(Parcel src, int id) {
        super(src, id);
    }
}
