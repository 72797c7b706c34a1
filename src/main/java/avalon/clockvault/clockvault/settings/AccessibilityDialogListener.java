/*
 * Button handler for an AlertDialog. It dismisses the dialog passed in at construction, not the
 * interface it is handed, and then starts the system accessibility settings from the given
 * activity.
 */
package avalon.clockvault.clockvault.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Accessibility" on the hide-icon explanation: closes it and opens the system accessibility
 * settings.
 */
class AccessibilityDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final AlertDialog dialog;

    AccessibilityDialogListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        // The settings screen opens as a separate activity, and this one stays beneath it.
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
