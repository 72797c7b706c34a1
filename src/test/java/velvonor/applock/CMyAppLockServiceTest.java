/*
 * Tests cover the path from a locked package reaching the front, through the lock screen, and
 * back. lockApp stores PATTERN as the lock and marks LOCKED through AppLockManager before each
 * test. startServiceAndOpen creates and starts CMyAppLockService, fakes a foreground usage event
 * and returns the activity the service started in response, or null. A package is seen as let
 * through when it is absent from the static lockedPackages sets of the two services, which
 * LockTestBase clears after each test. Tests cover pattern, fingerprint and passcode unlocking,
 * the five-try limit with a break-in photo, isFrozen, the stop broadcast, and relocking with
 * "immediately" off.
 */
package velvonor.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.prefs.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a locked app in front gets the lock screen; the right pattern or passcode lets it through, wrong ones are refused. */
public class CMyAppLockServiceTest extends LockTestBase {

    static final String LOCKED = "com.example.bank";

    @Before
    public void lockApp() {
        setPattern(PATTERN);
        // setPattern also sets isPattern, so the pattern screen is the lock unless a test
        // overrides it.
        new AppLockManager(context).setLocked(LOCKED, 1);
    }

    Intent startServiceAndOpen(String packageName) {
        // startCommand(0, 1) passes flags 0 and start id 1, which starts the service's polling.
        Robolectric.buildService(CMyAppLockService.class).create().startCommand(0, 1);
        // Clearing first means the value returned is only an activity started after the foreground
        // event.
        app.clearNextStartedActivities();
        bringToFront(packageName);
        return app.getNextStartedActivity();
    }

    @Test
    public void lockedAppOpensPatternLockAndRightPatternUnlocks() {
        // With stealthMode and isFakeCover on, the intent carries isStealthMode and the screen
        // shows a cover text beginning "Unfortunately, ".
        prefs.edit().putBoolean("stealthMode", true).putBoolean("isFakeCover", true).commit();
        Intent lock = startServiceAndOpen(LOCKED);
        assertEquals(CLockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals(LOCKED, lock.getStringExtra("packName"));
        assertTrue(lock.getBooleanExtra("isFromLock", false));
        assertTrue(lock.getBooleanExtra("isStealthMode", false));

        CLockPatternActivity screen = openPatternScreen(lock);
        assertTrue(((TextView) screen.findViewById(R.id.textView1)).getText().toString().startsWith("Unfortunately, "));
        // The right pattern gives RESULT_OK and removes LOCKED from the service's set.
        draw(screen, PATTERN);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(CMyAppLockService.lockedPackages.contains(LOCKED));

        // Relock "immediately": once the app leaves the front it is locked again.
        bringToFront("com.example.other");
        assertNull(app.getNextStartedActivity());
        bringToFront(LOCKED);
        assertEquals(LOCKED, app.getNextStartedActivity().getStringExtra("packName"));
    }

    @Test
    public void wrongPatternRefusedFiveGoHomeWithBreakInPhoto() {
        // A front-facing camera at id 0 and the break-in pref let a photo be taken; the breakin
        // folder under files/<R.string.folder> is made beforehand so its file count can be read.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        prefs.edit().putBoolean(AppSettings.KEY_BREAKIN_PHOTO, true).commit();
        File breakin = new File(context.getFilesDir(), context.getString(R.string.folder) + "/breakin");
        breakin.mkdirs();

        CLockPatternActivity screen = openPatternScreen(startServiceAndOpen(LOCKED));
        draw(screen, 0, 3, 6, 7);
        assertFalse(screen.isFinishing());
        // Two seconds of looper time let the photo be saved: one file, and a break-in count of 1.
        idleFor(2000);
        assertEquals(1, breakin.list().length);
        assertEquals(1, AppSettings.getBreakInCount(context));
        // Four more wrong patterns make five in all. The fifth finishes the screen with result
        // code 2 and starts the home screen, while LOCKED stays locked.
        for (int i = 0; i < 4; i++) {
            draw(screen, 0, 3, 6, 7);
        }
        assertTrue(screen.isFinishing());
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(CMyAppLockService.lockedPackages.contains(LOCKED));
        // This runs only when every assert above passes, since it is not in a finally block.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void fingerprintUnlocksWhenEnabled() {
        // Hardware and an enrolled fingerprint are both needed for the screen to accept a
        // fingerprint.
        prefs.edit().putBoolean(AppSettings.KEY_FINGERPRINT, true).commit();
        ShadowFingerprintManager fm = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        fm.setIsHardwareDetected(true);
        fm.setHasEnrolledFingerprints(true);
        CLockPatternActivity screen = openPatternScreen(startServiceAndOpen(LOCKED));
        // A simulated match; the following 2 s of looper time let the screen finish and unlock
        // LOCKED.
        fm.authenticationSucceeds();
        idleFor(2000);
        assertTrue(screen.isFinishing());
        assertFalse(CMyAppLockService.lockedPackages.contains(LOCKED));
    }

    @Test
    public void accessibilityPathOpensPasscodeLockThatUnlocks() {
        // isPattern false with a password stored selects the passcode screen, CAppLockActivity.
        prefs.edit().putBoolean("isPattern", false).putString("password", "1234").commit();
        WindowChangeDetectingService service = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        // onServiceConnected is called by hand, as the system would do on binding.
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(LOCKED);
        // A window-state event for LOCKED starts the passcode screen with fromAccess set.
        service.onAccessibilityEvent(event);
        Intent lock = app.getNextStartedActivity();
        assertEquals(CAppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("fromAccess", false));

        prefs.edit().putBoolean("vib_flag_app", true).commit();
        CAppLockActivity screen = Robolectric.buildActivity(CAppLockActivity.class, lock).setup().get();
        // A wrong code shows the retry text, plays the click through the screen's soundPool,
        // vibrates, and leaves the screen open.
        type(screen, "1111");
        assertEquals("Wrong passcode, try again", ((TextView) screen.findViewById(R.id.tvPasscodeInfo)).getText().toString());
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.click));
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(screen.isFinishing());
        // The right code finishes the screen and removes LOCKED from
        // WindowChangeDetectingService's set.
        type(screen, "1234");
        assertTrue(screen.isFinishing());
        assertFalse(WindowChangeDetectingService.lockedPackages.contains(LOCKED));
    }

    @Test
    public void frozenOrStoppedLockOpensNothing() {
        prefs.edit().putBoolean("isFrozen", true).commit();
        // With isFrozen on, the foreground event starts no lock screen at all.
        assertNull(startServiceAndOpen(LOCKED));
        // ACTION_STOP_SERVICE makes the running instance, kept in the static instance field, stop
        // itself.
        context.sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
        idle();
        assertTrue(shadowOf(CMyAppLockService.instance).isStoppedBySelf());
    }

    @Test
    public void afterScreenOffRelocksOnlyOnScreenOff() {
        prefs.edit().putBoolean("immediately", false).commit();
        startServiceAndOpen(LOCKED);
        // After the <package>.removeapp broadcast for LOCKED, leaving and returning starts nothing
        // while the screen stays on; only after ACTION_SCREEN_OFF does a return lock it again.
        context.sendBroadcast(new Intent(context.getPackageName() + ".removeapp").putExtra("packName", LOCKED));
        bringToFront("com.example.other");
        bringToFront(LOCKED);
        assertNull(app.getNextStartedActivity());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        bringToFront("com.example.other");
        bringToFront(LOCKED);
        assertEquals(LOCKED, app.getNextStartedActivity().getStringExtra("packName"));
    }
}
