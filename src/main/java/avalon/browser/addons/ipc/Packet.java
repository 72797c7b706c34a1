/*
 * Parcelable base holding only the int type id, which writeToParcel writes first; the shared
 * CREATOR is an AddonCreator, so packets of every subclass are read back through it.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message between the browser and an add-on. The type id goes first, so AddonCreator can pick
 * the subclass before reading the rest.
 */
public class Packet implements Parcelable {
    public static final Parcelable.Creator<Packet> CREATOR = new AddonCreator();

    protected final int type;

    public Packet(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }
}
