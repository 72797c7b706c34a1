/*
 * Base class for the app-lock tests, run with Robolectric. Before each test it gets the
 * application context, its shadow and the default shared preferences, and makes AsyncTask work run
 * on the calling thread. After each test it resets the static instances and lockedPackages sets
 * that services and activities keep, so one test's state does not reach the next. Helpers drive
 * the UI: idle and idleFor run the paused main looper, draw and type enter a pattern or passcode,
 * and clickRow and openPatternScreen tap rows and open screens. setPattern and bringToFront set up
 * the stored lock and the app in front.
 */
package velvonor.applock;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.applock.lockpattern.CLockPatternView;
import avalon.applock.lockpattern.PatternCodec;
import avalon.clockvault.clockvault.R;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app-lock tests; AsyncTasks run at once, their results arrive on the next idle. */
@RunWith(RobolectricTestRunner.class)
public abstract class LockTestBase {

    /**
     * Cells are numbered 0..8 in rows of three, so this is the top row and then the middle-right
     * cell: four cells, the fewest that pattern creation accepts.
     */
    static final int[] PATTERN = {0, 1, 2, 5};
    Context context;
    SharedPreferences prefs;
    ShadowApplication app;

    @Before
    public void setUpLock() {
        context = RuntimeEnvironment.getApplication();
        app = shadowOf(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Runnable::run executes each task inside execute itself, on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetStatics() {
        // Without this reset a test would see the service, list or settings instance, and the
        // locked packages, left by the previous test.
        CMyAppLockService.instance = null;
        CMyAppLockService.lockedPackages.clear();
        WindowChangeDetectingService.lockedPackages.clear();
        CListApplicationActivity.instance = null;
        CApplockSettingActivity.instance = null;
    }

    static void idle() {
        // idle runs only the tasks already due; idleFor also moves the looper clock forward, so
        // tasks delayed by up to ms run too.
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags a finger through the centres of the given cells (0..8) of the pattern view and lifts it. */
    static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Column is c % 3 and row is c / 3; for cell 5 that gives column 2 and row 1, so x =
            // 2.5 × width / 3 and y = 1.5 × height / 3. The view must already have a non-zero
            // size.
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3f;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3f;
            // The first cell sends DOWN and the others MOVE, all with the same event time; an
            // empty cell list dispatches nothing.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // UP is sent at the last cell's centre, which ends the gesture.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** Taps digits on a keypad screen. */
    static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' maps '0'..'9' to indexes of KEY_IDS, so only digit characters are valid.
            activity.findViewById(CAppLockActivity.KEY_IDS[c - '0']).performClick();
        }
    }

    static void clickRow(ListView list, int position) {
        // getChildAt takes an index relative to the first visible row, so the row must be on
        // screen for a view to be passed.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    static CLockPatternActivity openPatternScreen(Intent intent) {
        CLockPatternActivity activity = Robolectric.buildActivity(CLockPatternActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Stores the pattern as pattern creation does (library prefs, SHA-1) with pattern as the lock type. */
    void setPattern(int... cells) {
        List<CLockPatternView.Cell> pattern = new ArrayList<CLockPatternView.Cell>();
        for (int c : cells) {
            pattern.add(CLockPatternView.Cell.of(c));
        }
        // The pattern is hashed with PatternCodec.hashPattern and stored as chars in the library's
        // security settings.
        com.haibison.android.lockpattern.util.Settings.Security.setPattern(context,
                PatternCodec.hashPattern(pattern).toCharArray());
        // These are the pref values the creation test sees after a pattern is set.
        prefs.edit().putBoolean("isPattern", true).putBoolean("isSetLock", true).putBoolean("passSet", false).commit();
    }

    /** The app comes to the front in the usage stats; the polling service gets 600 ms to see it. */
    void bringToFront(String packageName) {
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idleFor(600);
    }
}
