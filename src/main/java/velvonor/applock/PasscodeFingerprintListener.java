/*
 * Turns a successful fingerprint read from the Reprint library into CAppLockActivity.unlock.
 * Failures, fatal or not, are ignored, so the passcode keypad remains the only way in after one.
 */
package velvonor.applock;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;

class PasscodeFingerprintListener implements AuthenticationListener {

    private final CAppLockActivity activity;

    PasscodeFingerprintListener(CAppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int moduleTag) {
        activity.unlock();
    }

    @Override
    public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage,
                          int moduleTag, int errorCode) {
    }
}
