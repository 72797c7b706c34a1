/*
 * TimerTask that runs off the main thread and reads the activity's telephony and power managers
 * and its returningFromAccessibility flag to decide whether to close the app's screens. The two
 * checks are independent, so both can act in one run.
 */
package velvonor.applock;

import android.content.Intent;

import java.util.TimerTask;

import avalon.clockvault.clockvault.CClockActivity6;
import avalon.clockvault.clockvault.CHomeActivity;

/**
 * Half a second after the settings screen stops: during a call or when another app is in front the app-lock
 * screens and the home screen close (not while the user is in the accessibility settings); with the screen
 * off they close and the clock screen opens.
 */
class StopDelayTask extends TimerTask {

    private final CApplockSettingActivity activity;

    StopDelayTask(CApplockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any exception thrown inside ends this run with nothing reported.
        try {
            if ((AppLockUtils.isCallActive(activity.telephonyManager)
                    || !AppLockUtils.getForegroundPackage(activity).equals(activity.getPackageName()))
                    && !activity.returningFromAccessibility) {
                closeScreens();
            }
            if (!AppLockUtils.isScreenOn(activity.powerManager)) {
                closeScreens();
                activity.startActivity(new Intent(activity.getApplicationContext(), CClockActivity6.class));
            }
        } catch (Exception e) {
        }
    }

    private void closeScreens() {
        activity.finish();
        if (CListApplicationActivity.instance != null) {
            CListApplicationActivity.instance.finish();
        }
        if (CHomeActivity.homeInstance != null) {
            // Nulling homeInstance keeps a later run from finishing the same home screen again;
            // CListApplicationActivity.instance is left as is.
            CHomeActivity.homeInstance.finish();
            CHomeActivity.homeInstance = null;
        }
    }
}
