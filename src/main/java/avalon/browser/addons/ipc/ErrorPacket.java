/*
 * Passes the parcel and the fixed type id 3 to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public class ErrorPacket extends ValuePacket {
    ErrorPacket(Parcel src) {
        super(src, 3);
    }
}
