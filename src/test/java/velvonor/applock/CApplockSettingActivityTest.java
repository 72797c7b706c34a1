/*
 * Exercises the app-lock settings screen: choosing the lock type, changing the pattern, relock and
 * stealth choices, freezing the lock with an alarm, uninstall protection, and locking newly
 * installed apps. Each test opens CApplockSettingActivity, clicks a row, and answers a list dialog
 * through choose when one appears. It then checks the preferences in prefs, started activities and
 * services, scheduled alarms or the locked-app list. Receivers and the lock service are called
 * directly to follow a setting through to its effect.
 */
package velvonor.applock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.AlarmReciever;
import avalon.clockvault.clockvault.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the app-lock settings. */
public class CApplockSettingActivityTest extends LockTestBase {

    @Before
    public void patternLock() {
        // Every test starts from a pattern lock, so switching to passcode is a real change.
        prefs.edit().putBoolean("isPattern", true).commit();
    }

    CApplockSettingActivity open() {
        return Robolectric.buildActivity(CApplockSettingActivity.class).setup().get();
    }

    static void choose(int item) {
        // Picks the entry at index item in the last AlertDialog shown, so it must follow the click
        // that opened that dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void lockTypePasscodeAndChangePattern() {
        CApplockSettingActivity settings = open();
        settings.findViewById(R.id.rl_LockType).performClick();
        choose(0);
        ShadowActivity.IntentForResult setCode = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CSetAppPwdActivity.class.getName(), setCode.intent.getComponent().getClassName());
        // An OK result from the passcode screen is what switches isPattern off and shows the
        // passcode row.
        shadowOf(settings).receiveResult(setCode.intent, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("isPattern", true));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llPasscode).getVisibility());

        settings.findViewById(R.id.rl_changePattern).performClick();
        // Changing the pattern first asks for the current one; only after an OK does the
        // create-pattern screen start.
        ShadowActivity.IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CLockPatternActivity.ACTION_COMPARE_PATTERN, verify.intent.getAction());
        shadowOf(settings).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEquals(CLockPatternActivity.ACTION_CREATE_PATTERN, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void relockChoiceAndStealthAreStored() {
        CApplockSettingActivity settings = open();
        settings.findViewById(R.id.rl_stealth).performClick();
        assertTrue(prefs.getBoolean("stealthMode", false));
        settings.findViewById(R.id.rlRelock).performClick();
        // Entry 1 stores immediately as false and shows "After screen turns off".
        choose(1);
        assertFalse(prefs.getBoolean("immediately", true));
        assertEquals("After screen turns off", ((TextView) settings.findViewById(R.id.tvImmediately)).getText().toString());
    }

    @Test
    public void freezeSetsAlarmThatUnfreezesAndBootRestarts() {
        CApplockSettingActivity settings = open();
        settings.findViewById(R.id.rlFreeze).performClick();
        // Entry 1 of the freeze dialog sets isFrozen, shows a "Disabled until" label and schedules
        // exactly one alarm.
        choose(1);
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertTrue(((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until "));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        // Calling the alarm receiver by hand acts as the alarm firing: it must clear isFrozen and
        // start the lock service.
        new AlarmReciever().onReceive(context, new Intent());
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals(CMyAppLockService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        prefs.edit().putBoolean("isFrozen", true).commit();
        // At boot with the lock still frozen, startApplock must be set and the service started
        // again.
        new CBootReciever().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(CMyAppLockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void uninstallProtectionNeedsALock() {
        CApplockSettingActivity settings = open();
        SwitchCompat uninstall = (SwitchCompat) settings.findViewById(R.id.uninstall_btn);
        // With no lock set, the switch is turned back off, a toast asks for a lock, and nothing is
        // stored.
        uninstall.performClick();
        assertFalse(uninstall.isChecked());
        assertEquals("Set Pattern or Passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("uninstallProtection", false));

        prefs.edit().putBoolean("isSetLock", true).commit();
        settings.findViewById(R.id.rlUninstallProtection).performClick();
        assertTrue(prefs.getBoolean("uninstallProtection", false));
        // A later visit to the app list registers the installer again but keeps it locked.
        prefs.edit().putBoolean("passSet", false).commit();
        Robolectric.buildActivity(CListApplicationActivity.class).setup();
        // The installer's package name must still be in the locked set after the list has run.
        assertTrue(new AppLockManager(context).getLockedApps().contains("com.google.android.packageinstaller"));
    }

    @Test
    public void lockNewAppsLocksInstalledApp() {
        open().findViewById(R.id.rlLockNew).performClick();
        assertTrue(prefs.getBoolean("instaLock", false));
        // The service is created before the broadcast, since the new package is locked through it
        // and ends up in its static lockedPackages.
        Robolectric.buildService(CMyAppLockService.class).create();
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        idle();
        assertTrue(new AppLockManager(context).getLockedApps().contains("com.example.newapp"));
        assertTrue(CMyAppLockService.lockedPackages.contains("com.example.newapp"));
    }
}
