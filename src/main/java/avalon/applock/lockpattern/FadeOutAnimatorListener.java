/*
 * Ends the lock screen when its fade-out animation ends or is cancelled. Both paths hide
 * rootLayout and, unless a wifi or Bluetooth lock is active, remove the package from the locked
 * set of the service that started the lock. Then they finish the activity without a transition
 * animation.
 */
package avalon.applock.lockpattern;

import android.animation.Animator;
import android.view.View;

import velvonor.applock.CMyAppLockService;
import velvonor.applock.WindowChangeDetectingService;

class FadeOutAnimatorListener implements Animator.AnimatorListener {

    final CLockPatternActivity activity;

    FadeOutAnimatorListener(CLockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        activity.rootLayout.setVisibility(View.GONE);

        if (activity.fromAccess) {
            if (!activity.wifiLock && !activity.btLock) {
                WindowChangeDetectingService.lockedPackages.remove(activity.packageName);
            }
        } else {
            if (CMyAppLockService.instance != null && CMyAppLockService.lockedPackages != null) {
                if (!activity.wifiLock && !activity.btLock) {
                    CMyAppLockService.lockedPackages.remove(activity.packageName);
                }
            }
        }

        // A zero exit animation keeps a second fade from playing after the one that has just run.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.rootLayout.setVisibility(View.GONE);

        if (!activity.wifiLock && !activity.btLock) {
            if (activity.fromAccess) {
                WindowChangeDetectingService.lockedPackages.remove(activity.packageName);
            } else {
                if (CMyAppLockService.instance != null && CMyAppLockService.lockedPackages != null)
                    CMyAppLockService.lockedPackages.remove(activity.packageName);
            }
        }

        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
