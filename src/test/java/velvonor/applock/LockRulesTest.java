package velvonor.applock;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the lock jobs rest on. */
public class LockRulesTest extends LockTestBase {

    @Before
    public void patternSet() {
        prefs.edit().putBoolean("passSet", false).commit();
    }

    @Test
    public void listVisitKeepsUninstallProtection() {
        new AppLockManager(context).setLocked("com.google.android.packageinstaller", 1);
        Robolectric.buildActivity(CListApplicationActivity.class).setup();
        assertTrue(new AppLockManager(context).getLockedApps().contains("com.google.android.packageinstaller"));
    }

    @Test
    public void leavingListWithNothingLockedStopsService() {
        CMyAppLockService service = Robolectric.buildService(CMyAppLockService.class).create().get();
        Robolectric.buildActivity(CListApplicationActivity.class).setup().pause();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dotJumpedOverCountsInPattern() {
        CLockPatternActivity create = openPatternScreen(
                new Intent(CLockPatternActivity.ACTION_CREATE_PATTERN, null, context, CLockPatternActivity.class));
        draw(create, 0, 2, 8);
        assertEquals("Pattern recorded",
                ((TextView) create.findViewById(R.id.alp_42447968_textview_info)).getText().toString());
    }
}
