/*
 * Runnable that moves from the splash screen to the clock screen and finishes the splash, so back
 * doesn't return to it.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;

class OpenClockRunnable implements Runnable {
    final CSplashScreenActivity activity;

    OpenClockRunnable(CSplashScreenActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, CClockActivity6.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
