/*
 * A long press updates the selection at that row through the activity. Returning true uses up the
 * press, so no normal click follows it.
 */
package avalon.clockvault.clockvault;

import android.view.View;
import android.widget.AdapterView;

class DownloadsLongClickListener implements AdapterView.OnItemLongClickListener {
    final CDownloadsActivity.DownloadsItemHost host;

    DownloadsLongClickListener(CDownloadsActivity.DownloadsItemHost host) {
        this.host = host;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.host.activity.updateSelection(position);
        return true;
    }
}
