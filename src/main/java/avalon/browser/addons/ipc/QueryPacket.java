/*
 * Passes the parcel and the fixed type id 5 to ValuePacket.
 */
package avalon.browser.addons.ipc;

import android.os.Parcel;

public class QueryPacket extends ValuePacket {
    QueryPacket(Parcel src) {
        super(src, 5);
    }
}
