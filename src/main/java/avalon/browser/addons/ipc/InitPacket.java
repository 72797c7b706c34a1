/*
 * Passes the parcel and the fixed type id 1 to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public class InitPacket extends ValuePacket {
    InitPacket(Parcel src) {
        super(src, 1);
    }
}
