// Stand-in for Reprint's Reprint facade (Reprint is not served by any reachable registry):
// hands the calls on to the framework FingerprintManager.
package com.github.ajalt.reprint.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

@SuppressLint({"NewApi", "MissingPermission"})
public class Reprint {
    private static final int MODULE_TAG = 1;
    private static FingerprintManager manager;
    private static CancellationSignal cancellation;

    public static void initialize(Context context) {
        manager = (FingerprintManager) context.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isHardwarePresent() {
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasFingerprintRegistered() {
        return isHardwarePresent() && manager.hasEnrolledFingerprints();
    }

    public static void authenticate(final AuthenticationListener listener) {
        if (!hasFingerprintRegistered()) {
            // This branch is also taken when hardware exists but no fingerprint is enrolled,
            // whereas Reprint reports that case as NO_FINGERPRINTS_REGISTERED.
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, null, MODULE_TAG, 0);
            return;
        }
        if (cancellation != null) {
            cancellation.cancel();
        }
        cancellation = new CancellationSignal();
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSuccess(MODULE_TAG);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, null, MODULE_TAG, 0);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancelled scan (a newer authenticate call, the screen leaving) is no failed try.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    // Every framework error other than a cancel becomes UNKNOWN here, whereas
                    // Reprint maps errors such as lockout or timeout to their own reasons.
                    listener.onFailure(AuthenticationFailureReason.UNKNOWN, true, errString, MODULE_TAG, errorCode);
                }
            }
        }, null);
    }
}
