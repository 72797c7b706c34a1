/*
 * On click, starts the applock settings activity from a separate package, built on the application
 * context. The settings screen stays open underneath because nothing calls finish.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

import velvonor.applock.CApplockSettingActivity;

class OpenApplockClickListener implements View.OnClickListener {
    final CSettingsActivity activity;

    OpenApplockClickListener(CSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), CApplockSettingActivity.class));

    }
}
