/*
 * Robolectric tests cover CListApplicationActivity. On a first visit (passSet not stored as false)
 * it writes the default lock background and starts CLockPatternActivity to create a pattern. The
 * pattern screen's result is handed back to the list, which then records the lock-type prefs; a
 * cancelled creation closes the list. With passSet false the list loads rows, including the
 * launcher app registered in installApp. Clicking a row toggles its lock, stored through
 * AppLockManager and the wifiLock/btLock prefs. Pausing the list starts CMyAppLockService when
 * something is locked and makes a running one stop itself when nothing is.
 */
package velvonor.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.R;
import velvonor.applist.AppListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the first visit creates a pattern, then apps, Wi-Fi and Bluetooth are locked from the list. */
public class CListApplicationActivityTest extends LockTestBase {

    /**
     * Registers one launcher activity, com.example.mail labelled Mail, so that the list's
     * MAIN/LAUNCHER query finds it.
     */
    @Before
    public void installApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Main";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), mail);
    }

    @Test
    public void firstVisitCreatesPatternThenListLoads() {
        Activity list = Robolectric.buildActivity(CListApplicationActivity.class).setup().get();
        idle();
        // The default background file already exists after the first idle, before any pattern is
        // made.
        assertTrue(new File(context.getFilesDir(), "lock_bg.jpg").exists());
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CLockPatternActivity.ACTION_CREATE_PATTERN, create.intent.getAction());

        // The intent the list started for a result is replayed in a real pattern screen.
        CLockPatternActivity lock = openPatternScreen(create.intent);
        TextView info = (TextView) lock.findViewById(R.id.alp_42447968_textview_info);
        View confirm = lock.findViewById(R.id.alp_42447968_button_confirm);
        assertEquals("Draw an unlock pattern", info.getText().toString());
        // Three dots are too few, which the info text reports.
        draw(lock, 0, 1, 2);
        assertEquals("Connect at least 4 dots", info.getText().toString());
        // Four dots and Confirm move the screen to its confirmation step.
        draw(lock, PATTERN);
        confirm.performClick();
        // A different four-dot pattern in the confirmation step leaves Confirm disabled.
        draw(lock, 0, 1, 4, 7);
        assertFalse(confirm.isEnabled());
        // Repeating the first pattern enables Confirm; pressing it finishes with RESULT_OK and
        // stores the pattern in the library settings.
        draw(lock, PATTERN);
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertNotNull(com.haibison.android.lockpattern.util.Settings.Security.getPattern(context));

        // The pattern screen's own result intent is passed to the list's result handler.
        shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertFalse(prefs.getBoolean("passSet", true));
        assertTrue(prefs.getBoolean("isPattern", false));
        assertTrue(prefs.getBoolean("isSetLock", false));
        assertEquals(View.GONE, list.findViewById(R.id.textView2).getVisibility());
    }

    @Test
    public void cancelledPatternClosesList() {
        Activity list = Robolectric.buildActivity(CListApplicationActivity.class).setup().get();
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void tapsLockAndUnlockAppsWifiAndBluetooth() {
        // passSet false skips pattern creation; firstitemclick is preset to true.
        prefs.edit().putBoolean("passSet", false).putBoolean("firstitemclick", true).commit();
        ActivityController<CListApplicationActivity> controller =
                Robolectric.buildActivity(CListApplicationActivity.class).setup();
        idle();
        ListView listView = (ListView) controller.get().findViewById(R.id.listView1);
        // Five rows: the mail app plus four others. The checks below show that rows 1 and 2 lock
        // com.wifi and com.bt and row 4 is the mail app.
        assertEquals(5, listView.getAdapter().getCount());
        clickRow(listView, 1);
        clickRow(listView, 2);
        clickRow(listView, 4);
        // A new AppLockManager reads the stored state, so these checks prove the locks were
        // persisted and are not only held by the list.
        AppLockManager manager = new AppLockManager(context);
        assertTrue(manager.getLockedApps().containsAll(java.util.Arrays.asList("com.wifi", "com.bt", "com.example.mail")));
        assertTrue(prefs.getBoolean("wifiLock", false));
        assertTrue(prefs.getBoolean("btLock", false));
        assertTrue(((AppListItem) listView.getAdapter().getItem(4)).locked);

        // A second click on row 4 unlocks mail again, and the click on row 0 must leave it
        // unlocked.
        clickRow(listView, 4);
        clickRow(listView, 0);
        assertFalse(manager.getLockedApps().contains("com.example.mail"));

        // Leaving the list arms the lock: the polling service starts.
        controller.pause();
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(CMyAppLockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void leavingListWithNothingLockedStopsService() {
        prefs.edit().putBoolean("passSet", false).commit();
        // The service is created first so that its instance exists; pausing a list with nothing
        // locked makes it call stopSelf, which is seen after idle.
        CMyAppLockService service = Robolectric.buildService(CMyAppLockService.class).create().get();
        Robolectric.buildActivity(CListApplicationActivity.class).setup().pause();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
