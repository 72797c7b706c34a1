/*
 * Passes the parcel and the fixed type id 4 to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public class StatusPacket extends ValuePacket {
    StatusPacket(Parcel src) {
        super(src, 4);
    }
}
