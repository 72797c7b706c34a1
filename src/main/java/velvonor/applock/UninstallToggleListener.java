/*
 * Handles the uninstall-protection switch: it saves uninstallProtection and sets the lock state of
 * the package installer in the lock table to match.
 */
package velvonor.applock;

import android.os.Build;
import android.widget.CompoundButton;
import android.widget.Toast;

/**
 * Uninstall protection: locks (or unlocks) the package installer in the lock table. It can only be turned
 * on once a pattern or passcode is set.
 */
class UninstallToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final CApplockSettingActivity activity;

    UninstallToggleListener(CApplockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked && !activity.prefs.getBoolean("isSetLock", false)) {
            Toast.makeText(activity, "Set Pattern or Passcode", Toast.LENGTH_LONG).show();
            // Unchecking fires this listener again with checked false, which stores false and
            // unlocks the installer, so a refused turn-on leaves everything off.
            button.setChecked(false);
            return;
        }
        activity.prefsEditor.putBoolean("uninstallProtection", checked);
        activity.prefsEditor.commit();
        // The installer package depends on the API level: 23 and up use the com.google name, lower
        // levels the com.android one. A value of 1 locks the installer and 0 unlocks it.
        new AppLockManager(activity).setLocked(Build.VERSION.SDK_INT >= 23
                ? "com.google.android.packageinstaller" : "com.android.packageinstaller", checked ? 1 : 0);
    }
}
