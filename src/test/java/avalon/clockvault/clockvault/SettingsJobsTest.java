/*
 * Drives each settings job from the screen a user reaches it by, under Robolectric. Clicks on rows
 * produce intents that the started helper pops off the shadow queue one at a time. Sensor readings
 * go through flip, and state is read back from the shared prefs, the alias states and toasts.
 * Prefs, aliasState, dial, forgot and answer come from SettingsTestSupport. The forgot-passcode
 * test runs the python service process from that class and polls a file and the toast, because the
 * mail is sent off the main thread.
 */
package avalon.clockvault.clockvault;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.settings.CHideAppIconActivity;
import avalon.clockvault.clockvault.settings.CUninstallProtectionActivity;
import velvonor.applock.AppLockManager;
import velvonor.applock.CAppLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** One test per job of the settings part (issue 7), each from the screen the user reaches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends SettingsTestSupport {

    /**
     * Pops the next started intent and returns its target class name. Each call consumes one
     * intent, so calls must match clicks one for one. A click that starts nothing leaves null, and
     * getComponent then throws instead of the assertion failing cleanly.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sends one accelerometer reading with only the z axis set to every registered listener. For
     * example, z = 9.8 is a phone lying face up and z = -9.5 is one lying face down.
     */
    static void flip(SensorManager sm, float z) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, z}).build());
    }

    @Test
    public void settingsHubSwitchesSoundOpensEachScreenAndFlipsToTheClock() {
        // Set before setup, so the preference is already stored whenever the hub's start-up code
        // reads it.
        prefs.edit().putBoolean(AppSettings.KEY_FACE_DOWN, true).commit();
        ActivityController<CSettingsActivity> controller = Robolectric.buildActivity(CSettingsActivity.class);
        // The accelerometer is added to the controller's sensor manager before setup(), so it
        // already exists when the hub starts and looks for sensors.
        SensorManager sm = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CSettingsActivity hub = controller.setup().get();

        // A single click on the sound row turns sound off, so the stored flag, read with a default
        // of true, must now be false.
        VaultTestSupport.onScreen(hub.findViewById(R.id.setting_soundonoff)).performClick();
        assertFalse(prefs.getBoolean("playsound", true));

        // Each row pairs a view id with the class it must open. Classes this file does not import
        // are given by name as strings. Order only matters because started() consumes exactly one
        // intent per click.
        Object[][] rows = {
                {R.id.setting_lockscreen, "avalon.clockvault.clockvault.settings.CLockscreenSettingsActivity"},
                {R.id.setting_breakinalert, "avalon.clockvault.clockvault.settings.CBreakInAlertActivity"},
                {R.id.setting_appsetting, "velvonor.applock.CApplockSettingActivity"},
                {R.id.setting_uninstall_protection, CUninstallProtectionActivity.class.getName()},
                {R.id.setting_hideicon, CHideAppIconActivity.class.getName()},
                {R.id.setting_changeicon, CChangeAppIconActivity.class.getName()},
                {R.id.setting_help, CHelpActivity.class.getName()}};
        // The loop stops at the first row whose click opens the wrong screen, and the rows after
        // it go unchecked.
        for (Object[] row : rows) {
            hub.findViewById((Integer) row[0]).performClick();
            assertEquals(row[1], started(hub));
        }
        // The recovery-email row reuses the first-run email screen and marks the visit with
        // fromReset = true, which sends that screen down its edit path.
        hub.findViewById(R.id.change_security_email).performClick();
        Intent email = shadowOf(hub).getNextStartedActivity();
        assertEquals(CLockerSetEmailActivity.class.getName(), email.getComponent().getClassName());
        assertTrue(email.getBooleanExtra("fromReset", false));

        // Rating opens the store page through the intent's data URI, so getDataString carries the
        // whole address.
        hub.findViewById(R.id.settings_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=avalon.clockvault.clockvault",
                shadowOf(hub).getNextStartedActivity().getDataString());
        hub.findViewById(R.id.settings_recommend).performClick();
        // Recommend starts a chooser, so the real share intent is nested in EXTRA_INTENT rather
        // than being the started intent itself.
        Intent share = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=avalon.clockvault.clockvault"));

        flip(sm, -9.5f);   // face down without having been face up: nothing
        flip(sm, -5f);
        assertNull(shadowOf(hub).getNextStartedActivity());
        // A face-up reading must come first; only the face-down reading that follows it starts the
        // clock. The two readings before it had no face-up ahead of them, so they started nothing.
        flip(sm, 9.8f);
        flip(sm, -9.5f);
        Intent clock = shadowOf(hub).getNextStartedActivity();
        assertEquals(CClockActivity6.class.getName(), clock.getComponent().getClassName());
        // The clock starts with CLEAR_TASK set, and the hub finishes, so back cannot return to
        // settings.
        assertTrue((clock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void uninstallProtectionSwitchesOnlyOnceALockIsSet() {
        // No lock is set yet (isSetLock is unset), so the row only shows a toast and protection
        // stays off.
        CUninstallProtectionActivity screen = Robolectric.buildActivity(CUninstallProtectionActivity.class).setup().get();
        screen.findViewById(R.id.rlUninstallProtection).performClick();
        assertEquals("Set Pattern or Passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("uninstallProtection", false));
        // the switch itself keeps the same rule
        SwitchCompat uninstall = VaultTestSupport.onScreen((SwitchCompat) screen.findViewById(R.id.uninstall_btn));
        uninstall.performClick();
        assertFalse(uninstall.isChecked());
        assertFalse(prefs.getBoolean("uninstallProtection", false));
        // Turning protection on works by adding the package installer to the app-lock list, so
        // while it is refused that package must be absent.
        assertFalse(new AppLockManager(app).getLockedApps().contains("com.google.android.packageinstaller"));
        // Storing isSetLock = true is enough for the same row click to turn protection on and lock
        // the installer package.
        prefs.edit().putBoolean("isSetLock", true).commit();
        screen.findViewById(R.id.rlUninstallProtection).performClick();
        assertTrue(prefs.getBoolean("uninstallProtection", false));
        assertTrue(new AppLockManager(app).getLockedApps().contains("com.google.android.packageinstaller"));
    }

    @Test
    public void hiddenIconComesBackByTheDialCode() {
        // Marks the hide-info dialog as acknowledged, so it does not open over the screen during
        // the clicks.
        prefs.edit().putBoolean("hideinfoshow", true).commit();
        CHideAppIconActivity hide = Robolectric.buildActivity(CHideAppIconActivity.class).setup().get();
        hide.findViewById(R.id.btn_hideicon_switch).performClick();   // no call permission yet: it is asked first
        assertEquals(CHideIconPermissionActivity.class.getName(), started(hide));
        assertFalse(AppSettings.isIconHidden(app));
        // DEFAULT means the first alias has not been touched at all while the permission step is
        // pending.
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, aliasState(1));

        // With the call permission granted, the same switch hides the icon: alias 1 becomes
        // DISABLED and the label reads Enabled.
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        hide.findViewById(R.id.btn_hideicon_switch).performClick();
        assertTrue(AppSettings.isIconHidden(app));
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, aliasState(1));
        assertEquals("Enabled", ((TextView) hide.findViewById(R.id.txt_hideicon)).getText().toString());
        hide.findViewById(R.id.btn_trynow_dialcode).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(hide).getNextStartedActivity().getAction());

        // The dial codes go through the outgoing-call broadcast, and the screens they open are
        // started from the application. That is why the application's shadow is read here, not the
        // activity's. The short code opens the splash screen and the long one opens the forgot
        // screen.
        dial("##1234");
        assertEquals(CSplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        dial("##123456789");
        assertEquals(CForgetPasscodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingTheIconEnablesExactlyOneAlias() {
        // flIcon2 is the third icon, because view ids count from 0. Alias numbers and the stored
        // isFirstLauncher count from 1, so this click maps to alias 3 and the value 3, while the
        // tick shows on ivTick2.
        CChangeAppIconActivity icons = Robolectric.buildActivity(CChangeAppIconActivity.class).setup().get();
        icons.findViewById(R.id.flIcon2).performClick();
        // Exactly one alias is ENABLED and the other five are explicitly DISABLED, so the launcher
        // never shows two icons.
        for (int n = 1; n <= 6; n++) {
            assertEquals("alias " + n, n == 3 ? COMPONENT_ENABLED_STATE_ENABLED : COMPONENT_ENABLED_STATE_DISABLED, aliasState(n));
        }
        assertEquals(3, prefs.getInt("isFirstLauncher", 1));
        assertEquals(View.VISIBLE, icons.findViewById(R.id.ivTick2).getVisibility());
        assertEquals(View.GONE, icons.findViewById(R.id.ivTick0).getVisibility());
    }

    @Test
    public void fakeCoverIsSetThroughItsTrialAndTurnedOff() {
        CCoverActivity cover = Robolectric.buildActivity(CCoverActivity.class).setup().get();
        // Choosing a cover does not switch it on directly: it starts the trial screen for a
        // result. The request code is pinned by the assertion below it.
        cover.findViewById(R.id.flIcon1).performClick();
        ShadowActivity.IntentForResult trialIntent = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(CCoverTrialActivity.class.getName(), trialIntent.intent.getComponent().getClassName());
        assertEquals(131, trialIntent.requestCode);

        CCoverTrialActivity trial = Robolectric.buildActivity(CCoverTrialActivity.class, trialIntent.intent).setup().get();
        View ok = trial.findViewById(R.id.button1);
        // A plain click is refused with a hint toast, and the trial stays open.
        ok.performClick();
        assertEquals("Swipe from left to right on button.", ShadowToast.getTextOfLatestToast());
        assertFalse(trial.isFinishing());
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. Here the
        // finger goes down at x = 0 and lifts 10 ms later at x = 2000, both at y = 5: a fast
        // left-to-right swipe that ends the trial with RESULT_OK.
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2000, 5, 0));
        assertTrue(trial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trial).getResultCode());

        // The two activities were built separately, so the trial's result is handed to the cover
        // screen by hand.
        shadowOf(cover).receiveResult(trialIntent.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("isFakeCover", false));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ivTick1).getVisibility());
        // flIcon0 is the no-cover choice: it switches the fake cover off and confirms this with a
        // toast.
        cover.findViewById(R.id.flIcon0).performClick();
        assertFalse(prefs.getBoolean("isFakeCover", true));
        assertEquals("Fake Cover Disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasscodeRefusesWrongAnswersAndMailsThePasscodeThroughTheService() throws Exception {
        // The passcode is hour:minute without zero padding, so 7 and 5 must reach the mail as
        // "7:5".
        prefs.edit().putInt("hour", 7).putInt("minute", 5).commit();
        File mails = new File(tmp.getRoot(), "mails.jsonl");
        // Starts the python service process rooted at the temp folder. It appends every mail it
        // receives to mails.
        startStandIn(tmp.getRoot(), mails);

        CForgetPasscodeActivity forgot = forgot(false);
        // Each of the three wrong answers is refused with a toast. The mail panel stays hidden
        // until the third one has been counted.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, forgot.findViewById(R.id.llMail).getVisibility());
            answer(forgot, "Max");
            assertEquals("Incorrect Answer!!!", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.llMail).getVisibility());

        // send_btn opens a confirmation dialog, and its button1 confirms the send.
        forgot.findViewById(R.id.send_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The mail file is written by another process, so this polls up to 600 × 50 ms, about 30
        // s, until it has content.
        for (int i = 0; i < 600 && !(mails.exists() && mails.length() > 0); i++) {
            Thread.sleep(50);
        }
        String record = new String(Files.readAllBytes(mails.toPath()), "UTF-8");
        assertTrue(record, record.contains("\"to\": \"owner@mail.example\"") && record.contains("\"passcode\": \"7:5\""));
        // The success toast is posted back to the main looper, so each pass idles that looper. The
        // wait is up to 500 × 20 ms, about 10 s.
        for (int i = 0; i < 500 && !"Email Sent Successfully!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Email Sent Successfully!", ShadowToast.getTextOfLatestToast());

        // the service is gone: the failure is told
        standIn.destroy();
        // waitFor makes sure the process has exited, so the retry below cannot still reach it.
        standIn.waitFor();
        forgot.findViewById(R.id.send_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The latest toast is still the success text when this loop starts, so startsWith never
        // meets null. The loop waits until the failure toast replaces it.
        for (int i = 0; i < 500 && !ShadowToast.getTextOfLatestToast().startsWith("Failed"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Failed. Check your internet Connection.", ShadowToast.getTextOfLatestToast());

        // The saved answer is "Rex", so accepting "rex" shows that the comparison ignores case.
        answer(forgot, "rex");
        Intent clock = shadowOf(forgot).getNextStartedActivity();
        assertEquals(CClockActivity6.class.getName(), clock.getComponent().getClassName());
        // A right answer outside the reset path opens the clock with isfromchange set.
        assertTrue(clock.getBooleanExtra("isfromchange", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recoveryEmailIsChangedFromSettingsAndAnInvalidOneRefused() {
        AppSettings.saveEmail(app, "old@mail.example");
        // fromReset = true opens the edit path, which shows the stored address in the field.
        Intent fromSettings = new Intent(app, CLockerSetEmailActivity.class).putExtra("fromReset", true);
        CLockerSetEmailActivity screen = Robolectric.buildActivity(CLockerSetEmailActivity.class, fromSettings).setup().get();
        EditText field = (EditText) screen.findViewById(R.id.editText1);
        assertEquals("old@mail.example", field.getText().toString());
        // Next looks unlike Back
        View back = VaultTestSupport.onScreen(screen.findViewById(R.id.btn_back));
        View next = VaultTestSupport.onScreen(screen.findViewById(R.id.btn_next));
        // The buttons are told apart by their colour at pixel (24, 24).
        assertNotEquals(VaultTestSupport.pixel(back, 24, 24), VaultTestSupport.pixel(next, 24, 24));
        // An address that fails validation is refused with a toast, and the screen stays open.
        field.setText("not-an-address");
        next.performClick();
        assertEquals("Please enter valid mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        field.setText("new@mail.example");
        screen.findViewById(R.id.btn_next).performClick();
        // On the settings path a valid address is saved and the screen finishes without opening
        // the clock. First-run differs, as SettingsRulesTest shows.
        assertEquals("new@mail.example", AppSettings.getRecoveryEmail(app));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void keypadSoundChoiceIsStoredAndHeardOnThePasscodeKeypad() {
        CSoundListActivity sounds = Robolectric.buildActivity(CSoundListActivity.class).setup().get();
        ListView list = (ListView) sounds.findViewById(R.id.listView1);
        // With nothing stored, the list preselects position 1.
        assertEquals(1, list.getCheckedItemPosition());
        // performItemClick takes view, position and id. Position 3 stores the resource id
        // R.raw.tap2 under keypad_sound, not the position itself.
        list.performItemClick(null, 3, 3);
        assertEquals(R.raw.tap2, prefs.getInt("keypad_sound", 0));
        // A fresh screen checks position 3 again, so the choice is read back from prefs and not
        // kept in memory.
        sounds = Robolectric.buildActivity(CSoundListActivity.class).setup().get();
        assertEquals(3, ((ListView) sounds.findViewById(R.id.listView1)).getCheckedItemPosition());

        CAppLockActivity keypad = Robolectric.buildActivity(CAppLockActivity.class).setup().get();
        keypad.findViewById(R.id.key1).performClick();
        // The keypad's pool is private, so reflection reads it, and its shadow is then asked
        // whether the chosen resource was played.
        SoundPool pool = ReflectionHelpers.getField(keypad, "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tap2));
    }

    @Test
    public void helpOpensFaqAnswersAndFeedbackMail() {
        CHelpActivity help = Robolectric.buildActivity(CHelpActivity.class).setup().get();
        help.findViewById(R.id.faq3).performClick();
        Intent faq = shadowOf(help).getNextStartedActivity();
        // faq3 sends FaqPos 2, because positions count from 0. The answer screen turns that
        // position back into the faq3 strings.
        assertEquals(2, faq.getIntExtra("FaqPos", -1));
        CFAQAnswerActivity answer = Robolectric.buildActivity(CFAQAnswerActivity.class, faq).setup().get();
        assertEquals(app.getString(R.string.faq3), ((TextView) answer.findViewById(R.id.txt_faq)).getText().toString());
        assertEquals(app.getString(R.string.faq3_answer), ((TextView) answer.findViewById(R.id.txt_faq_answer)).getText().toString());

        help.findViewById(R.id.contact_feedback).performClick();
        // Feedback also goes through a chooser, so the message/rfc822 intent is nested in
        // EXTRA_INTENT.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("contact@app-support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void socialSiteOpensInThePrivateBrowser() {
        CSocialMediaActivity social = Robolectric.buildActivity(CSocialMediaActivity.class).setup().get();
        GridView grid = (GridView) social.findViewById(R.id.gv_SocialMedia);
        // The grid lists 33 sites. Position 8 must carry the url_facebook string as its url extra.
        assertEquals(33, grid.getAdapter().getCount());
        grid.performItemClick(null, 8, 0);
        Intent open = shadowOf(social).getNextStartedActivity();
        assertEquals("avalon.browser.OPEN_FIRST", open.getAction());
        assertEquals(app.getString(R.string.url_facebook), open.getStringExtra("url"));
        // resolveActivity proves that the custom action resolves to the browser activity declared
        // in the manifest.
        assertEquals("avalon.browser.ui.activities.CBrowserActivity",
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void privacyPolicyLoadsThePageOrItsOfflineCopy() {
        // With the network available, the remote policy page is loaded straight into the WebView.
        CPrivacyPolicyActivity online = Robolectric.buildActivity(CPrivacyPolicyActivity.class).setup().get();
        assertEquals("http://apps.example/2018/02/privacy-policy.html",
                shadowOf((WebView) online.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Clearing every network makes the screen fall back to the bundled asset and warn with a
        // toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        CPrivacyPolicyActivity offline = Robolectric.buildActivity(CPrivacyPolicyActivity.class).setup().get();
        assertEquals("file:///android_asset/Privacypolicy.html",
                shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        offline.findViewById(R.id.fback).performClick();
        assertTrue(offline.isFinishing());
    }
}
