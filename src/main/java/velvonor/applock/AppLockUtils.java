/*
 * Static helpers shared by the lock screens and services. They cover the broadcast action names,
 * two-pass bitmap decoding with a power-of-two sample size, accessibility, call and screen checks,
 * the foreground package from usage events, and a text size scaled to screen width. The only state
 * is the cached screen size, which callers fill in.
 */
package velvonor.applock;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared helpers of the app lock: the broadcasts between its screens and services, the foreground
 * app, call and screen state, and scaled bitmap decoding for the lock backgrounds.
 */
public class AppLockUtils {

    /** Screen size, cached by CBackGroundsActivity for decoding backgrounds. */
    public static int screenWidth, screenHeight;

    /** Sent right after starting CMyAppLockService: (re)load the locked apps and watch the foreground. */
    public static final String ACTION_START_LOCK = "velvonor.applock.START_LOCK";
    /** The lock state changed: the services re-read the lock table and startApplock. */
    public static final String ACTION_CHECK_LOCK = "velvonor.applock.CHECK_LOCK";
    /** Stops the polling service (CMyAppLockService). */
    public static final String ACTION_STOP_SERVICE = "velvonor.applock.STOP_SERVICE";

    /** Decodes an asset, subsampled by powers of two while it stays at least w x h. */
    public static Bitmap loadAssetBitmap(Context context, String assetPath, int w, int h) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds into options. The stream is then reopened,
            // because that first decode has consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, w, h);
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives null, which callers have to handle.
            return null;
        }
    }

    /** Decodes a file, subsampled by powers of two while it stays at least w x h. */
    public static Bitmap decodeSampledBitmap(String file, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Uses the same two passes as loadAssetBitmap, reading the file twice.
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = sampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Doubles the sample while one more halving still covers w x h. For 2000x1500 and 480x320:
     * 1000x750 fits, giving 2; 500x375 fits, giving 4; 250x187 does not, so the result is 4. A
     * zero or negative w or h keeps 1.
     */
    private static int sampleSize(BitmapFactory.Options options, int w, int h) {
        int sample = 1;
        while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        return sample;
    }

    /** Whether WindowChangeDetectingService is enabled in the system accessibility settings. */
    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Checks whether the flattened component name appears as a substring of the
        // colon-separated setting list.
        return enabled != null
                && enabled.contains(new ComponentName(context, WindowChangeDetectingService.class).flattenToString());
    }

    public static boolean isCallActive(TelephonyManager telephonyManager) {
        // Both ringing and off-hook count as active; only idle gives false.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * The package of the app last moved to the front within the past hour (usage stats); without usage events,
     * this app's package when its process is in front, else "".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String getForegroundPackage(Context context) {
        // Needs usage access. The loop keeps overwriting foreground, so the last
        // MOVE_TO_FOREGROUND event in the window wins.
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // 60 * 60 * 1000 = 3,600,000 ms, which is one hour back from now.
        UsageEvents events = usm.queryEvents(now - 60 * 60 * 1000, now);
        String foreground = "";
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        if (foreground.length() == 0) {
            // Without usage access there are no events; the app's own process still tells whether it is in front.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Returns the first package loaded into the first process marked foreground.
                    return process.pkgList[0];
                }
            }
        }
        return foreground;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(PowerManager powerManager) {
        // isScreenOn is deprecated, hence the suppression. It reports whether the device is
        // interactive.
        return powerManager.isScreenOn();
    }

    /** Text size scaled with the screen width (10 gives about 15 on a 360 dp wide screen). */
    public static float scaleSize(float size, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels / density is the width in dp, so the size scales in proportion to it and
        // equals the input at 240 dp. For example, 320 dp turns 10 into about 13.3.
        return size * (metrics.widthPixels / metrics.density) / 240f;
    }
}
