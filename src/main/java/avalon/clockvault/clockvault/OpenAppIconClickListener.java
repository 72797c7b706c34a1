/*
 * On click, opens the icon-changing screen from settings; the settings activity stays on the back
 * stack because it isn't finished.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class OpenAppIconClickListener implements View.OnClickListener {
    final CSettingsActivity activity;

    OpenAppIconClickListener(CSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), CChangeAppIconActivity.class));

    }
}
