/*
 * Tests the change-passcode screen (CChangeClockActivity) and the lock-screen settings fragment
 * under Robolectric, starting from an onboarded app whose stored code is for 9:15. The helpers
 * set, next, idle, prefs and storedCode come from ClockTestSupport; set moves the clock hands to
 * an hour and minute, and storedCode is compared with CClockActivity6.randomDigest for a time. The
 * stored code is read only after pause. Without the isForgot path the screen asks for the old time
 * first and then the new one twice. tearDown clears the static instance fields of CClockActivity6
 * and CForgetPasscodeActivity so screens from one test do not reach the next.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.settings.CLockscreenSettingsActivity;

import static avalon.clockvault.clockvault.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeClockTest {

    @Before
    public void setUp() {
        onboarded();
        storeCode(9, 15);
    }

    @After
    public void tearDown() {
        CClockActivity6.instance = null;
        CForgetPasscodeActivity.instance = null;
    }

    private static PreferenceFragment settings() {
        // The preferences fragment is the one placed in android.R.id.content of the settings
        // screen.
        Activity screen = Robolectric.buildActivity(CLockscreenSettingsActivity.class).setup().get();
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment fragment, String key) {
        Preference pref = fragment.findPreference(key);
        // Switches are flipped through setChecked, which stores the new value; other preferences
        // run their click listener directly, so they must have one.
        if (pref instanceof SwitchPreference) {
            ((SwitchPreference) pref).setChecked(!((SwitchPreference) pref).isChecked());
        } else {
            pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        }
    }

    // Job 5: Settings -> lock screen -> change passcode: old time, then the new one twice.
    @Test
    public void changePasscodeFromLockScreenSettings() {
        PreferenceFragment fragment = settings();
        click(fragment, "changepasscode");
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // Defaulting the extra to true makes the assertion fail if the settings screen left it
        // out.
        assertFalse(open.getBooleanExtra("isForgot", true));

        ActivityController<CChangeClockActivity> change = Robolectric.buildActivity(CChangeClockActivity.class, open).setup();
        set(change.get(), 3, 30);
        assertNull(next(change.get()));
        set(change.get(), 9, 15);
        set(change.get(), 6, 45);
        set(change.get(), 6, 45);
        // The screen finishes only after a delay, so the looper is advanced two seconds before
        // checking.
        idle(2000);
        assertTrue(change.get().isFinishing());
        change.pause();
        assertEquals(CClockActivity6.randomDigest(6, 45), storedCode());
        // Besides the digest, the new time is also kept as plain hour and minute preferences.
        assertEquals(6, prefs().getInt("hour", -1));
        assertEquals(45, prefs().getInt("minute", -1));
    }

    @Test
    public void cancelledChangeKeepsTheOldCode() {
        // The old time is right and the new one is entered only once, so leaving now must keep the
        // 9:15 code.
        ActivityController<CChangeClockActivity> change = Robolectric.buildActivity(CChangeClockActivity.class,
                new Intent().putExtra("isForgot", false)).setup();
        set(change.get(), 9, 15);
        set(change.get(), 6, 45);
        change.pause();
        assertEquals(CClockActivity6.randomDigest(9, 15), storedCode());
    }

    // Job 4 (second half): after the right answer the clock opens the change screen without the old time.
    @Test
    public void forgotResetSkipsOldTimeAndClosesTheChain() {
        CForgetPasscodeActivity forgot = Robolectric.buildActivity(CForgetPasscodeActivity.class).setup().get();
        // Coming with isfromchange, the clock opens the change screen at once, and that screen
        // needs only the new time twice, without the old one.
        CClockActivity6 clock = Robolectric.buildActivity(CClockActivity6.class,
                new Intent().putExtra("isfromchange", true)).setup().get();
        ActivityController<CChangeClockActivity> change = Robolectric.buildActivity(CChangeClockActivity.class,
                shadowOf(clock).getNextStartedActivity()).setup();
        set(change.get(), 1, 5);
        set(change.get(), 1, 5);
        idle(2000);
        change.pause();
        assertEquals(CClockActivity6.randomDigest(1, 5), storedCode());
        assertTrue(change.get().isFinishing());
        // Finishing the change screen also finishes the earlier forgot and clock screens.
        assertTrue(forgot.isFinishing());
        assertTrue(clock.isFinishing());
    }

    // Job 8: the face-down switch of the lock-screen settings; a flip relocks to the clock.
    @Test
    public void faceDownSwitchRelocksOnFlip() {
        // Toggling the face-down switch in the settings enables the feature the change screen
        // reads.
        click(settings(), AppSettings.KEY_FACE_DOWN);
        assertTrue(AppSettings.isFaceDownLockEnabled(ctx()));

        SensorManager sm = (SensorManager) ctx().getSystemService(SensorManager.class);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the screen is built, since sendSensorEventToListeners
        // reaches only listeners registered with the shadow manager.
        shadow.addSensor(accelerometer);
        CChangeClockActivity screen = Robolectric.buildActivity(CChangeClockActivity.class).setup().get();
        // A z reading of +9.8 is ignored; the -9.8 that follows starts the clock lock screen and
        // finishes this one.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertNull(next(screen));
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        Intent lock = shadowOf(screen).getNextStartedActivity();
        assertEquals(CClockActivity6.class.getName(), lock.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // D2: the settings switches write where the clock reads them.
    @Test
    public void lockScreenSwitchesReachTheApplication() {
        // The preferences keyed self_destruction_activate and sound_safe_activate are the ones the
        // application's isSelfDestructionActive and isSoundSafeActive report.
        ClockVaultApplication app = (ClockVaultApplication) ctx();
        assertFalse(app.isSelfDestructionActive());
        PreferenceFragment fragment = settings();
        click(fragment, "self_destruction_activate");
        click(fragment, "sound_safe_activate");
        assertTrue(app.isSelfDestructionActive());
        // Both switches are flipped once from their prior state, and each getter follows the new
        // state.
        assertFalse(app.isSoundSafeActive());
    }
}
