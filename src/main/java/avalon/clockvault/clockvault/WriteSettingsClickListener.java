/*
 * Opens the desk clock screen from the clock activity. On Android 6.0 and later this needs the
 * permission to write system settings, and without it the activity's permission dialog is shown
 * instead.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import avalon.lib.deskclock.DeskClock;

class WriteSettingsClickListener implements View.OnClickListener {
    final CClockActivity6 activity;

    WriteSettingsClickListener(CClockActivity6 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // skipHome is set before the version check, so it is set even when only the dialog
        // appears.
        CClockActivity6.skipHome = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this.activity.getApplicationContext())) {
                this.activity.startActivity(new Intent(this.activity, DeskClock.class));
            } else {
                this.activity.showPermissionDialog();
            }
        } else {
            // Releases before 6.0 have no runtime check for this, so the clock opens directly.
            this.activity.startActivity(new Intent(this.activity, DeskClock.class));
        }
    }
}
