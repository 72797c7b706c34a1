/*
 * Handles a tap on a vault grid item. While an action mode is open, the tap goes to
 * updateSelection. Otherwise, an image vault opens CImageViewActivity with the position and
 * fake-passcode flag, and any other vault shows a bottom sheet built from R.menu.action_menu.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final CVaultActivity activity;

    ItemClickListener(CVaultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, final int position, long id) {
        if (activity.actionMode != null) {
            activity.updateSelection(position);
        } else {
            // Stored on the activity because OptionsClickListener later reads currentPosition to
            // pick the file from vaultFiles.
            activity.currentPosition = position;
            if (activity.mimeFilter.equalsIgnoreCase("image")) {
                Intent viewImageIntent = new Intent(activity, CImageViewActivity.class);
                viewImageIntent.putExtra("CurrentPosition", activity.currentPosition);
                viewImageIntent.putExtra("FakePasscode", activity.fakeMode);
                activity.startActivity(viewImageIntent);
            } else {
                new com.cocosw.bottomsheet.BottomSheet.Builder(activity).title("Option").sheet(R.menu.action_menu).listener(new OptionsClickListener(this)).show();
            }
        }
    }

}
