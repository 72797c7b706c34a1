/*
 * Tests cover four-digit passcodes. CSetAppPwdActivity takes a passcode and then its confirmation,
 * and with isFromReset it first asks for the current one. CAppLockActivity, opened as a lock,
 * refuses wrong passcodes and goes home after the fifth.
 */
package velvonor.applock;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the app passcode is set (a mismatch refused) and changed; the passcode lock screen's retry limit. */
public class CSetAppPwdActivityTest extends LockTestBase {

    @Test
    public void setRefusesMismatchThenChangeAsksForCurrent() {
        Activity set = Robolectric.buildActivity(CSetAppPwdActivity.class).setup().get();
        // "12345678" is 1234 confirmed as 5678, a mismatch, so the screen stays open; "12341234"
        // then saves 1234.
        type(set, "12345678");
        assertEquals("Passcode did not match", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        type(set, "12341234");
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("1234", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("isSetLock", false));
        assertFalse(prefs.getBoolean("passSet", true));

        Activity change = Robolectric.buildActivity(CSetAppPwdActivity.class,
                new Intent(context, CSetAppPwdActivity.class).putExtra("isFromReset", true)).setup().get();
        type(change, "9999");
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        // "123443214321" is the current 1234, then the new 4321, then 4321 confirmed.
        type(change, "123443214321");
        assertTrue(change.isFinishing());
        assertEquals("4321", prefs.getString("password", null));
    }

    @Test
    public void fiveWrongPasscodesGoHome() {
        prefs.edit().putString("password", "4321").commit();
        CAppLockActivity screen = Robolectric.buildActivity(CAppLockActivity.class,
                new Intent(context, CAppLockActivity.class).putExtra("isFromLock", true)).setup().get();
        // Sixteen zeros are four wrong tries; the screen is still open.
        type(screen, "0000000000000000");
        assertFalse(screen.isFinishing());
        // The fifth wrong try finishes the screen and starts the home screen.
        type(screen, "0000");
        assertTrue(screen.isFinishing());
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
