/*
 * Puts the app into the state the clock-lock tests need, then drives the clock dial by touch under
 * Robolectric. onboarded and storeCode write straight into the default preferences and into the
 * "passcode" file that the screens read, so a test can begin past onboarding or with a code
 * already set. Every gesture ends by idling the main looper, so the activity's posted work has run
 * before the test checks anything.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import avalon.clockvault.clockvault.prefs.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Shared set-up of the clock-lock tests: onboarding done, a stored dial code, and hands moved by touch. */
class ClockTestSupport {
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx());
    }

    /** Intro, security question and recovery email done, app-lock passcode set (no wallpaper seeding). */
    static void onboarded() {
        AppSettings.setIntroShown(ctx(), true);
        AppSettings.saveSecurityQuestion(ctx(), "Pet?");
        AppSettings.saveSecurityAnswer(ctx(), "Rex");
        AppSettings.saveEmail(ctx(), "me@example.com");
        prefs().edit().putString("password", "1234").commit();
    }

    /** A dial code stored as the clock screen stores it. */
    static void storeCode(int hour, int minute) {
        // The digest comes from the clock screen's own CClockActivity6.randomDigest, so the test
        // and the screen store the code in the same form. Mode 0 is Context.MODE_PRIVATE.
        ctx().getSharedPreferences("passcode", 0).edit()
                .putString("storedPassword", CClockActivity6.randomDigest(hour, minute)).commit();
        prefs().edit().putInt("hour", hour).putInt("minute", minute).putBoolean("isFirstTimesetTime", true).commit();
    }

    static String storedCode() {
        // Returns the empty string when no code has been stored.
        return ctx().getSharedPreferences("passcode", 0).getString("storedPassword", "");
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock, so runnables posted with a delay of up to
        // millis run now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tapCentre(Activity activity) {
        activity.findViewById(R.id.clockCenterButton).performClick();
        idle(1000);
    }

    /** Drags a hand from the dial angle `from` (degrees, 0 = twelve, clockwise) to `to`. */
    static void drag(Activity activity, float from, float to) {
        View dial = activity.findViewById(R.id.clockBaseView);
        touch(dial, MotionEvent.ACTION_DOWN, from);
        touch(dial, MotionEvent.ACTION_MOVE, to);
        touch(dial, MotionEvent.ACTION_UP, to);
        idle(1000);
    }

    private static void touch(View dial, int action, float angle) {
        // Both coordinates are measured from half the width, so the dial is treated as square. The
        // point lies 0.6 of that half-width from the centre, and screen y grows downward, hence
        // the minus on the cosine. With a 200 px dial and angle 90.5, the event lands near (160,
        // 100.5).
        float c = dial.getWidth() / 2f;
        double a = Math.toRadians(angle);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action,
                (float) (c + c * 0.6 * Math.sin(a)), (float) (c - c * 0.6 * Math.cos(a)), 0);
        dial.dispatchTouchEvent(e);
        e.recycle();
    }

    /** On a screen already asking for a time: hands from 12:00 to h:m (minute hand first, so m > 0), then the centre. */
    static void set(Activity activity, int hour, int minute) {
        idle(1000);
        // The minute hand moves six degrees per minute and the hour hand thirty per hour, so 3:15
        // drags both hands to 90.5 degrees.
        drag(activity, 0f, minute * 6 + 0.5f);
        drag(activity, 0f, hour * 30 + 0.5f);
        tapCentre(activity);
    }

    /** On the idle clock: the centre starts the entry, then h:m as in set. */
    static void enter(Activity activity, int hour, int minute) {
        tapCentre(activity);
        set(activity, hour, minute);
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call consumes one started intent, so a second call sees the following one, or null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void assertNext(Activity activity, Class<?> expected) {
        assertEquals(expected.getName(), next(activity));
    }
}
