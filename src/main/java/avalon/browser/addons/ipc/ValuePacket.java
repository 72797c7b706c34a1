/*
 * Adds one int value to Packet: the constructor reads it after setting the type, and writeToParcel
 * writes it after Packet's own fields, keeping that order.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public abstract class ValuePacket extends Packet {
    protected int value;

    protected ValuePacket(Parcel src, int type) {
        super(type);
        value = src.readInt();
    }

    public int getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }
}
