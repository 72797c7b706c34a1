/*
 * Passes the parcel and the fixed type id 6 to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public class ResultPacket extends ValuePacket {
    ResultPacket(Parcel src) {
        super(src, 6);
    }
}
