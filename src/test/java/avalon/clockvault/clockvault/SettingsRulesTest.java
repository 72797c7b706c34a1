/*
 * Tests the rules and branches the settings jobs depend on. These are the hide-info dialog's three
 * buttons, the hide switch together with the chosen alias, and icon choice while hidden. They also
 * cover counting of wrong answers, the reset path, offline mailing, first-run email and the
 * wallpaper list. press makes dialog clicks take effect before any assertion runs. Every test
 * relies on SettingsTestSupport for prefs, aliases, dialling, the forgot screen and the python
 * service process.
 */
package avalon.clockvault.clockvault;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.settings.CHideAppIconActivity;
import avalon.media.AppImageEntry;
import avalon.webservice.config.ServiceCredentials;
import velvonor.applock.CBackGroundsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** The rules and branches the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends SettingsTestSupport {

    /**
     * Clicks a dialog button, then idles the main looper, so any dismiss or activity start posted
     * by the click runs before the caller asserts.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hideInfoDialogReturnsUntilAcknowledged() {
        // Each new screen shows the info dialog again until it is acknowledged. The negative
        // button only closes it and leaves hideinfoshow false.
        CHideAppIconActivity first = Robolectric.buildActivity(CHideAppIconActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("hideinfoshow", false));

        CHideAppIconActivity second = Robolectric.buildActivity(CHideAppIconActivity.class).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens accessibility settings and closes the dialog, but does not
        // acknowledge it: the next screen shows it again.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(second).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(CHideAppIconActivity.class).setup();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the neutral button stores hideinfoshow. After that, a new screen opens no dialog,
        // so the latest alert is still this same object.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(prefs.getBoolean("hideinfoshow", false));
        Robolectric.buildActivity(CHideAppIconActivity.class).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void hideScreenSwitchesTheChosenAliasAndDialCodeWorksOnlyWhileHidden() {
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        // Icon 4 is chosen, and hiding is still off. Try-now is therefore refused with a toast,
        // and dialling the code starts nothing.
        prefs.edit().putBoolean("hideinfoshow", true).putInt("isFirstLauncher", 4).commit();
        CHideAppIconActivity hide = Robolectric.buildActivity(CHideAppIconActivity.class).setup().get();
        hide.findViewById(R.id.btn_trynow_dialcode).performClick();
        assertEquals("Please Enable Hide App Icon Functionality!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hide).getNextStartedActivity());
        dial("##1234");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Hiding disables the chosen alias 4 and leaves alias 1 at DEFAULT. Unhiding sets alias 4
        // to ENABLED explicitly rather than back to DEFAULT.
        hide.findViewById(R.id.btn_hideicon_switch).performClick();
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, aliasState(4));
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, aliasState(1));
        hide.findViewById(R.id.btn_hideicon_switch).performClick();
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, aliasState(4));
        assertFalse(AppSettings.isIconHidden(app));
        assertEquals("Disabled", ((TextView) hide.findViewById(R.id.txt_hideicon)).getText().toString());
    }

    @Test
    public void iconChosenWhileHiddenStaysHidden() {
        // While the icon is hidden, choosing flIcon4 stores 5 (ids count from 0, stored values
        // from 1). Every alias stays DISABLED, so the icon does not reappear.
        AppSettings.setIconHidden(app, true);
        CChangeAppIconActivity icons = Robolectric.buildActivity(CChangeAppIconActivity.class).setup().get();
        icons.findViewById(R.id.flIcon4).performClick();
        for (int n = 1; n <= 6; n++) {
            assertEquals("alias " + n, COMPONENT_ENABLED_STATE_DISABLED, aliasState(n));
        }
        assertTrue(AppSettings.isIconHidden(app));
        assertEquals(5, prefs.getInt("isFirstLauncher", 1));
    }

    @Test
    public void emptyAnswerIsNotCountedAndTheMailPanelComesOnTheThirdWrongOne() {
        CForgetPasscodeActivity screen = forgot(false);
        answer(screen, "Max");
        answer(screen, "Max");
        // An empty answer sets an error on the field and is not counted. After two wrong answers
        // and one empty one the panel is still hidden, and the next wrong answer is the third.
        answer(screen, "");
        assertNotNull(((EditText) screen.findViewById(R.id.txtbx_security_answer)).getError());
        assertEquals(View.GONE, screen.findViewById(R.id.llMail).getVisibility());
        answer(screen, "Max");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMail).getVisibility());
    }

    @Test
    public void resetOffersNoMailAndLeadsToANewPatternOrPassword() {
        // On the reset path the mail panel never shows. With isPattern true, a right answer starts
        // pattern creation marked isFromReset, and the screen finishes.
        prefs.edit().putBoolean("isPattern", true).commit();
        CForgetPasscodeActivity screen = forgot(true);
        for (int i = 0; i < 3; i++) answer(screen, "Max");
        assertEquals(View.GONE, screen.findViewById(R.id.llMail).getVisibility());
        answer(screen, "Rex");
        Intent pattern = shadowOf(screen).getNextStartedActivity();
        assertEquals(CLockPatternActivity.ACTION_CREATE_PATTERN, pattern.getAction());
        assertEquals(CLockPatternActivity.class.getName(), pattern.getComponent().getClassName());
        assertTrue(pattern.getBooleanExtra("isFromReset", false));
        assertTrue(screen.isFinishing());

        // With isPattern false, the same right answer opens the set-password screen instead.
        prefs.edit().putBoolean("isPattern", false).commit();
        screen = forgot(true);
        answer(screen, "Rex");
        assertEquals("velvonor.applock.CSetAppPwdActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mailDialogSendsNothingOfflineAndCancelLeavesTheScreen() {
        // No network: the dialog still shows the stored address, but confirming only gives a toast
        // and the dialog stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        CForgetPasscodeActivity screen = forgot(false);
        screen.findViewById(R.id.send_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("owner@mail.example", ((TextView) dialog.findViewById(R.id.tvmailid)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // button2 cancels, which both closes the dialog and finishes the forgot screen.
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstRunEmailIsSavedAndOpensTheClock() {
        // Without fromReset this is the first-run path. The address is saved with its surrounding
        // spaces trimmed, and the clock opens next.
        CLockerSetEmailActivity screen = Robolectric.buildActivity(CLockerSetEmailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText(" first@mail.example ");
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("first@mail.example", AppSettings.getRecoveryEmail(app));
        assertEquals(CClockActivity6.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperStoreListsTheServersBackgroundsNotYetDownloaded() throws Exception {
        // Builds the served tree: Background and Thumb each hold sea.png, sky.png and notes.txt.
        // The loader drops the .txt file, and sea.png is already in the download folder, so only
        // sky.png is left: three files become one entry.
        File apps = new File(tmp.newFolder("site"), "admin/apps/" + ServiceCredentials.packageId);
        for (String folder : new String[]{"Background", "Thumb"}) {
            new File(apps, folder).mkdirs();
            for (String name : new String[]{"sea.png", "sky.png", "notes.txt"}) {
                new FileOutputStream(new File(apps, folder + "/" + name)).close();
            }
        }
        File downloaded = tmp.newFolder("BackGround");
        new File(downloaded, "sea.png").createNewFile();
        // backgroundDir is a static field, so pointing it at the temp folder affects every later
        // reader until teardown resets it.
        CBackGroundsActivity.backgroundDir = downloaded.getPath();
        startStandIn(new File(tmp.getRoot(), "site"), tmp.newFile("mails"));

        // The loader needs an activity, and a bare Activity is enough for it.
        ArrayList entries = new AppImageLoader().loadAppImages(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1, entries.size());
        AppImageEntry sky = (AppImageEntry) entries.get(0);
        String base = ServiceCredentials.serviceHost + "/admin/apps/" + ServiceCredentials.packageId;
        assertEquals(base + "/Background/sky.png", sky.path);
        assertEquals(base + "/Thumb/sky.png", sky.thumbnail);
        assertFalse(sky.downloaded);
        // The entry's path must be a URL that the running service actually serves.
        assertEquals(200, ((HttpURLConnection) new URL(sky.path).openConnection()).getResponseCode());
    }
}
