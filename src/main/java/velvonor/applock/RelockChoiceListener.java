/*
 * Stores the re-lock choice made in the settings dialog and shows it on the settings screen.
 */
package velvonor.applock;

import android.content.DialogInterface;

/**
 * "Re-Lock App": 0 relocks an app as soon as it leaves the front, 1 only when the screen turns off.
 */
class RelockChoiceListener implements DialogInterface.OnClickListener {

    private final CApplockSettingActivity activity;

    RelockChoiceListener(CApplockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes at once, and the lock handler reads "immediately" on each foreground
        // change and on screen off, so the new choice applies without restarting a service.
        activity.prefsEditor.putBoolean("immediately", which == 0);
        activity.prefsEditor.commit();
        activity.immediatelyText.setText(which == 0 ? "Immediately" : "After screen turns off");
    }
}
