/*
 * On click, starts the autostart screen with the settings activity itself as context, leaving
 * settings open beneath it so back returns there.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class OpenAutostartClickListener implements View.OnClickListener {
    final CSettingsActivity activity;

    OpenAutostartClickListener(CSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CAutostartActivity.class);
        activity.startActivity(intent);

    }
}
