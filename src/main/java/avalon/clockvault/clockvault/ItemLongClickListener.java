/*
 * Sends a long-pressed grid position to updateSelection and returns true, so the long press is
 * consumed and no ordinary item click follows.
 */
package avalon.clockvault.clockvault;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final CVaultActivity activity;

    ItemLongClickListener(CVaultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, final int position, long id) {
        activity.updateSelection(position);
        return true;
    }

}
