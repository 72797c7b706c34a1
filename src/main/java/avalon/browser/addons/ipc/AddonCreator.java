/*
 * Rebuilds Packet objects from a Parcel for binder transport: createFromParcel reads a leading
 * type id and hands the rest of the parcel to the matching Packet subclass constructor, and
 * newArray allocates arrays of Packet.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;
import android.os.Parcelable;

class AddonCreator implements Parcelable.Creator<Packet> {
    @Override
    public Packet createFromParcel(Parcel src) {
        return readPacket(src);
    }

    @Override
    public Packet[] newArray(int size) {
        return newPacketArray(size);
    }

    public Packet readPacket(Parcel src) {
        Packet packet;
        // The leading int selects the concrete packet type.
        int id = src.readInt();

        // Ids 7 and 9 through 12 all go to ListPacket, which is given the id so it keeps which of
        // the five it was read as; id 8 goes to ClosePacket. Any other id yields a bare Packet(0)
        // and reads nothing beyond the id.
        switch (id) {
            case 1:
                packet = new InitPacket(src);
                break;
            case 2:
                packet = new AckPacket(src);
                break;
            case 3:
                packet = new ErrorPacket(src);
                break;
            case 4:
                packet = new StatusPacket(src);
                break;
            case 5:
                packet = new QueryPacket(src);
                break;
            case 6:
                packet = new ResultPacket(src);
                break;
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                packet = new ListPacket(src, id);
                break;
            case 8:
                packet = new ClosePacket(src);
                break;
            default:
                packet = new Packet(0);
                break;
        }

        return packet;
    }

    public Packet[] newPacketArray(int size) {
        return new Packet[size];
    }
}
