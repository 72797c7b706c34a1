/*
 * Passes the parcel and the fixed type id 2 to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public class AckPacket extends ValuePacket {
    AckPacket(Parcel src) {
        super(src, 2);
    }
}
