/*
 * Shows the given text as a short toast, so call it from the main thread.
 */
package velvonor.applock;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the app lock.
 */
public class AppLockNotifier {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
