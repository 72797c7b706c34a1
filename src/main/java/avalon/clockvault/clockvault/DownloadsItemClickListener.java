/*
 * Handles a tap on a downloads row. In selection mode it only toggles that row through
 * updateSelection. Otherwise it records the row position on the activity and opens a bottom sheet
 * of file options.
 */
package avalon.clockvault.clockvault;

import android.view.View;
import android.widget.AdapterView;

import com.cocosw.bottomsheet.BottomSheet;

class DownloadsItemClickListener implements AdapterView.OnItemClickListener {
    final CDownloadsActivity.DownloadsItemHost host;

    DownloadsItemClickListener(CDownloadsActivity.DownloadsItemHost host) {
        this.host = host;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.host.activity.actionMode != null) {
            this.host.activity.updateSelection(position);
            return;
        }
        // The position is saved before the sheet opens, because the sheet's listener is given this
        // click listener and not the position.
        this.host.activity.position = position;
        new BottomSheet.Builder(this.host.activity).title("Option").sheet(R.menu.action_menu).listener(new FileMenuClickListener(this)).show();
    }
}
