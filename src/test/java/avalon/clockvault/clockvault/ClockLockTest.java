/*
 * Tests the clock-face lock CClockActivity6 and the screens around it under Robolectric: launching
 * through the splash, onboarding redirects, setting a first code by entering a time twice,
 * unlocking, the penalties for wrong codes (toast, break-in photo, growing lockouts, optional
 * self-destruction), the forgot path, fingerprint unlock, the live time digits and the alarm
 * button. Tests put state in preferences (the default prefs and the "alarm" file) before building
 * the activity, and read it back after pause. set sets a new code, while enter tries a code
 * against the stored one. tearDown resets the static skipHome and instance fields and the shadow
 * camera list, which tests change.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import avalon.clockvault.clockvault.model.Contact;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.prefs.ContactRepository;
import avalon.lib.deskclock.DeskClock;

import static avalon.clockvault.clockvault.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockLockTest {

    @Before
    public void setUp() {
        ClockTestSupport.onboarded();
    }

    @After
    public void tearDown() {
        CClockActivity6.skipHome = false;
        CClockActivity6.instance = null;
        ShadowCamera.clearCameraInfo();
    }

    private static CClockActivity6 clock() {
        // Builds a fresh clock that is already resumed, so its first redirect or toast has
        // happened on return.
        return Robolectric.buildActivity(CClockActivity6.class).setup().get();
    }

    private static ShadowFingerprintManager fingerprints() {
        // Reports detected hardware with one enrolled fingerprint; it is called before the clock
        // is built so the activity sees both at setup.
        ShadowFingerprintManager fm = Shadow.extract(ctx().getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        return fm;
    }

    // Job 1: launcher alias -> splash -> the clock after 1 s; first run walks the onboarding screens.
    @Test
    public void launcherOpensSplashThenClock() throws Exception {
        Intent launch = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
        // The launcher entry is an activity-alias whose target is the splash screen.
        ActivityInfo alias = ctx().getPackageManager().getActivityInfo(launch.getComponent(), 0);
        assertEquals(CSplashScreenActivity.class.getName(), alias.targetActivity);

        ActivityController<CSplashScreenActivity> controller = Robolectric.buildActivity(CSplashScreenActivity.class, launch).setup();
        CSplashScreenActivity splash = controller.get();
        // Nothing starts before the one-second splash delay has passed.
        assertNull(next(splash));
        idle(1000);
        assertNext(splash, CClockActivity6.class);
        assertTrue(splash.isFinishing());
        // the closed splash leaves no animation running
        controller.pause().stop().destroy();
        idle(1000);
        // A zero next-task time means the main looper has nothing left scheduled once the
        // destroyed splash has had another second.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void firstRunGoesIntroQuestionEmail() {
        // All three onboarding steps are undone so the redirects can be checked in order: intro
        // first, then the security question, then the email.
        AppSettings.setIntroShown(ctx(), false);
        AppSettings.saveSecurityQuestion(ctx(), null);
        AppSettings.saveEmail(ctx(), "");
        CClockActivity6 clock = clock();
        assertNext(clock, CAppIntroActivity.class);
        assertTrue(clock.isFinishing());

        AppSettings.setIntroShown(ctx(), true);
        assertNext(clock(), CSecurityQuestionActivity.class);

        AppSettings.saveSecurityQuestion(ctx(), "Pet?");
        clock = clock();
        Intent email = shadowOf(clock).getNextStartedActivity();
        assertEquals(CLockerSetEmailActivity.class.getName(), email.getComponent().getClassName());
        // Defaulting to true makes the check fail unless the clock passes fromReset as false for
        // first-run email setup.
        assertFalse(email.getBooleanExtra("fromReset", true));
    }

    // Job 2: no code yet -> the hands are set twice to the same time -> stored, and the vault opens.
    @Test
    public void firstPasscodeIsSetTwiceAndOpensVault() {
        ActivityController<CClockActivity6> controller = Robolectric.buildActivity(CClockActivity6.class).setup();
        CClockActivity6 clock = controller.get();
        // With no stored code, opening asks for a code, the first entry asks for a repeat, and a
        // matching second entry opens the vault.
        assertEquals(ctx().getString(R.string.clock_password_require), ShadowToast.getTextOfLatestToast());
        set(clock, 3, 30);
        assertEquals(ctx().getString(R.string.clock_password_repeat), ShadowToast.getTextOfLatestToast());
        set(clock, 3, 30);
        assertNext(clock, CHomeActivity.class);
        assertEquals(3, prefs().getInt("hour", -1));
        assertEquals(30, prefs().getInt("minute", -1));
        controller.pause();
        // The digest for 3:30 is present only after pause, next to the plain hour and minute
        // written before it.
        assertEquals(CClockActivity6.randomDigest(3, 30), storedCode());
    }

    @Test
    public void secondEntryThatDiffersStartsAgain() {
        ActivityController<CClockActivity6> controller = Robolectric.buildActivity(CClockActivity6.class).setup();
        CClockActivity6 clock = controller.get();
        set(clock, 3, 30);
        set(clock, 6, 30);
        // A second entry that differs shows the retry toast and throws both entries away: 6:30
        // must then be entered twice more, not once.
        assertEquals(ctx().getString(R.string.clock_password_retry), ShadowToast.getTextOfLatestToast());
        assertNull(next(clock));
        set(clock, 6, 30);
        set(clock, 6, 30);
        assertNext(clock, CHomeActivity.class);
        controller.pause();
        assertEquals(CClockActivity6.randomDigest(6, 30), storedCode());
    }

    // Job 3: unlock with the code.
    @Test
    public void storedCodeUnlocks() {
        storeCode(9, 15);
        CClockActivity6 clock = clock();
        // enter tries the stored 9:15, unlike set, which sets a new code.
        enter(clock, 9, 15);
        assertNext(clock, CHomeActivity.class);

        // a stored alarm moves its hand on opening, and the code still opens the vault
        ctx().getSharedPreferences("alarm", 0).edit().putBoolean("alarmState", true).putFloat("alarmCurrentValue", 35f).commit();
        clock = clock();
        enter(clock, 9, 15);
        assertNext(clock, CHomeActivity.class);
    }

    @Test
    public void wrongCodeToastsAndTakesBreakInPhoto() {
        storeCode(9, 15);
        // Break-in photos need the switch, a front camera at index 0 and the breakin folder, all
        // set up before the clock opens.
        AppSettings.setBreakInPhotoEnabled(ctx(), true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        File breakin = new File(ctx().getFilesDir(), "ClockVault/breakin");
        breakin.mkdirs();

        ActivityController<CClockActivity6> controller = Robolectric.buildActivity(CClockActivity6.class).setup();
        enter(controller.get(), 3, 5);
        assertEquals(ctx().getString(R.string.clock_password_fail), ShadowToast.getTextOfLatestToast());
        // The photo is saved after a delay, so the looper is advanced a second before counting the
        // one file and the counter.
        idle(1000);
        assertEquals(1, breakin.list().length);
        assertEquals(1, AppSettings.getBreakInCount(ctx()));
        assertNull(next(controller.get()));
        controller.pause();
        // After pause the failure is also counted in the alarm preferences under
        // passwordFailCount.
        assertEquals(1, ctx().getSharedPreferences("alarm", 0).getInt("passwordFailCount", 0));
    }

    @Test
    public void thirdToSixthWrongCodeLockOutLonger() {
        storeCode(9, 15);
        // Prior attempt counts 2 to 5 with no lockout running, so each wrong entry is the third to
        // sixth; for example the count 2 becomes the third miss and a 60-second lock.
        int[] seconds = {60, 120, 240, 600};
        for (int i = 0; i < seconds.length; i++) {
            ctx().getSharedPreferences("alarm", 0).edit().putInt("passwordAttemptCount4Delay", 2 + i)
                    .putLong("passwordAttemptDate4Delay", 0).commit();
            ActivityController<CClockActivity6> controller = Robolectric.buildActivity(CClockActivity6.class).setup();
            enter(controller.get(), 3, 5);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(String.format(ctx().getString(R.string.clock_password_hacker_protection), seconds[i]),
                    shadowOf(dialog).getMessage().toString());
            // During a lockout the centre button is disabled and the dialog message names the
            // seconds.
            assertFalse(controller.get().findViewById(R.id.clockCenterButton).isEnabled());
            controller.pause();
            long until = ctx().getSharedPreferences("alarm", 0).getLong("passwordAttemptDate4Delay", 0);
            // The stored end of the lockout must lie at least the listed seconds minus five ahead;
            // the five seconds leave room for time that passes during the test.
            assertTrue(until - System.currentTimeMillis() > (seconds[i] - 5) * 1000L);
        }
    }

    @Test
    public void lockedOutClockRefusesEvenTheRightCode() {
        storeCode(9, 15);
        // A lockout ending a minute from now is already running when the clock opens.
        ctx().getSharedPreferences("alarm", 0).edit()
                .putLong("passwordAttemptDate4Delay", System.currentTimeMillis() + 60000).commit();
        CClockActivity6 clock = clock();
        assertFalse(clock.findViewById(R.id.clockCenterButton).isEnabled());
        enter(clock, 9, 15);
        assertNull(next(clock));
    }

    @Test
    public void fifthWrongCodeSelfDestructsOnlyWhenSwitchedOn() throws Exception {
        storeCode(9, 15);
        ClockVaultApplication app = (ClockVaultApplication) ctx();
        // Waits up to 20 seconds, in 100 ms steps, for the application's FeatureKeys.KEYS[0]
        // setting to turn true, and continues even if it never does.
        for (int i = 0; i < 200 && !app.getSetting(avalon.projectstar.clock.android.common.FeatureKeys.KEYS[0]); i++) {
            Thread.sleep(100);
        }
        // hidden items: two images, a decoy note, a contact and a download
        File vault = new File(ctx().getFilesDir(), ctx().getString(R.string.folder));
        File downloads = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + ctx().getPackageName() + "/" + ctx().getString(R.string.folder) + "/.download");
        VaultTestSupport.write(downloads, "d.pdf");
        VaultTestSupport.write(new File(vault, "images"), "a.jpg");
        VaultTestSupport.write(new File(vault, "images"), "b.jpg");
        VaultTestSupport.write(new File(vault, "fakenotes"), "n.txt");
        new ContactRepository(ctx()).addContact(new Contact("Alice"));
        // Four earlier failures make this entry the fifth; with the switch off, the code, images
        // and download are all left alone.
        ctx().getSharedPreferences("alarm", 0).edit().putInt("passwordFailCount", 4).commit();
        CClockActivity6 clock = clock();
        enter(clock, 3, 5);
        assertEquals(CClockActivity6.randomDigest(9, 15), storedCode());
        assertEquals(2, new File(vault, "images").list().length);
        assertTrue(new File(downloads, "d.pdf").exists());

        prefs().edit().putBoolean("self_destruction_activate", true).commit();
        // The lockout counters are reset so the previous wrong entry does not disable the button
        // for the next one.
        ctx().getSharedPreferences("alarm", 0).edit().putInt("passwordFailCount", 4)
                .putInt("passwordAttemptCount4Delay", 0).putLong("passwordAttemptDate4Delay", 0).commit();
        clock = clock();
        enter(clock, 3, 5);
        // With the switch on, the fifth failure empties the stored code and shows the destruction
        // message.
        assertEquals("", storedCode());
        assertEquals(ctx().getString(R.string.clock_password_destruction),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // Deletion can finish after enter returns, so this waits up to five seconds for the
        // contacts database to disappear before checking the vault, the downloads folder and the
        // contacts.
        for (int i = 0; i < 100 && ctx().getDatabasePath("contacts.db").exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(vault.exists());
        assertFalse(downloads.exists());
        assertEquals(0, new ContactRepository(ctx()).getContactCount());
    }

    // Job 4: the forgot button, or 10:10, opens the security question.
    @Test
    public void forgotButtonAndTenTenOpenSecurityQuestion() {
        storeCode(9, 15);
        CClockActivity6 clock = clock();
        clock.findViewById(R.id.btn_setfrgt).performClick();
        assertNext(clock, CForgetPasscodeActivity.class);
        assertTrue(clock.isFinishing());

        clock = clock();
        // Setting 10:10 counts as the forgot gesture rather than a wrong code; the screen opens
        // only after a delay, hence the one-second idle.
        enter(clock, 10, 10);
        idle(1000);
        assertNext(clock, CForgetPasscodeActivity.class);
    }

    // Job 6: fingerprint unlock through the Reprint stand-in.
    @Test
    public void fingerprintUnlocksWhenEnabled() {
        storeCode(9, 15);
        // Fingerprint unlock needs both this preference and the enrolled fingerprint from
        // fingerprints().
        prefs().edit().putBoolean(AppSettings.KEY_FINGERPRINT, true).commit();
        ShadowFingerprintManager fm = fingerprints();
        CClockActivity6 clock = clock();
        // The clock waits for the sensor and starts nothing until authentication succeeds.
        assertNull(next(clock));
        fm.authenticationSucceeds();
        Intent home = shadowOf(clock).getNextStartedActivity();
        assertEquals(CHomeActivity.class.getName(), home.getComponent().getClassName());
        // Defaulting to true makes the check fail unless the clock passes FakePasscode as false
        // for a fingerprint unlock.
        assertFalse(home.getBooleanExtra("FakePasscode", true));
    }

    @Test
    public void failedFingerprintTakesBreakInPhoto() {
        storeCode(9, 15);
        prefs().edit().putBoolean(AppSettings.KEY_FINGERPRINT, true).commit();
        AppSettings.setBreakInPhotoEnabled(ctx(), true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        new File(ctx().getFilesDir(), "ClockVault/breakin").mkdirs();
        ShadowFingerprintManager fm = fingerprints();
        CClockActivity6 clock = clock();
        // A failed fingerprint counts like a wrong code: a break-in photo is taken and the clock
        // stays locked.
        fm.authenticationFails();
        idle(1000);
        assertEquals(1, AppSettings.getBreakInCount(ctx()));
        assertNull(next(clock));
    }

    // Job 7: the digits follow the real time; the alarm button asks for WRITE_SETTINGS, then opens the desk clock.
    @Test
    public void clockShowsTheTime() {
        storeCode(9, 15);
        CClockActivity6 clock = clock();
        idle(1000);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        ImageView m1 = clock.findViewById(R.id.clockMinute1);
        // The last minute digit must show the drawable num_ plus minute modulo 10; at 14:37, for
        // example, that is num_7.
        assertEquals(ctx().getResources().getIdentifier("num_" + (minute % 10), "drawable", ctx().getPackageName()),
                shadowOf(m1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alarmButtonAsksWriteSettingsThenOpensDeskClock() {
        storeCode(9, 15);
        ShadowAppOpsManager ops = shadowOf(ctx().getSystemService(AppOpsManager.class));
        // WRITE_SETTINGS is denied through app ops, so the alarm button must ask for it first.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ctx().getPackageName(), AppOpsManager.MODE_ERRORED);
        CClockActivity6 clock = clock();
        clock.findViewById(R.id.btn_alarm).performClick();
        // skipHome is set as soon as the button is pressed, before any dialog answer; tearDown
        // resets it.
        assertTrue(CClockActivity6.skipHome);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs only tasks that are already due, which here include the request started by
        // the positive button.
        idle(0);
        Intent ask = shadowOf(clock).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());

        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ctx().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the permission is allowed, the returned result leads on to the desk clock.
        shadowOf(clock).receiveResult(ask, Activity.RESULT_OK, null);
        assertNext(clock, DeskClock.class);
    }
}
