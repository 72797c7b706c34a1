/*
 * Passes the parcel and the fixed type id 8 to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public class ClosePacket extends ValuePacket {
    ClosePacket(Parcel src) {
        super(src, 8);
    }
}
