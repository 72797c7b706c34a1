/*
 * Runs the unlock reveal animation. If revealView throws, it does the same cleanup as the fade-out
 * listener directly and closes the activity.
 */
package avalon.applock.lockpattern;

import avalon.clockvault.clockvault.R;

import velvonor.applock.CMyAppLockService;
import velvonor.applock.WindowChangeDetectingService;

class FinishLockRunnable implements Runnable {

    final CLockPatternActivity activity;

    FinishLockRunnable(CLockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.revealView(activity.rootLayout);
        } catch (Exception e) {
            // This cleanup repeats FadeOutAnimatorListener: the package is left locked while a
            // wifi or Bluetooth lock applies. Otherwise it is removed from the service chosen by
            // fromAccess.
            if (!activity.wifiLock && !activity.btLock) {
                if (activity.fromAccess) {
                    WindowChangeDetectingService.lockedPackages.remove(activity.packageName);
                } else {
                    if (CMyAppLockService.instance != null && CMyAppLockService.lockedPackages != null)
                        CMyAppLockService.lockedPackages.remove(activity.packageName);
                }
            }

            activity.finish();
            // Unlike the animator path, this one plays lock_fade_out as the exit, because no
            // animation has run.
            activity.overridePendingTransition(0, R.anim.lock_fade_out);
        }
    }
}
