package velvonor.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import avalon.clockvault.clockvault.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the app passcode is set (a mismatch refused), changed, and unlocks the passcode lock screen. */
public class CSetAppPwdActivityTest extends LockTestBase {

    @Test
    public void setPasscodeRefusesMismatch() {
        Activity set = Robolectric.buildActivity(CSetAppPwdActivity.class).setup().get();
        type(set, "12345678");
        assertEquals("Passcode did not match", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        type(set, "12341234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("1234", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("isSetLock", false));
        assertFalse(prefs.getBoolean("passSet", true));
    }

    @Test
    public void changeAsksForCurrentPasscodeFirst() {
        prefs.edit().putString("password", "1234").commit();
        Activity set = Robolectric.buildActivity(CSetAppPwdActivity.class,
                new Intent(context, CSetAppPwdActivity.class).putExtra("isFromReset", true)).setup().get();
        type(set, "9999");
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        type(set, "123443214321");
        assertTrue(set.isFinishing());
        assertEquals("4321", prefs.getString("password", null));
    }

    @Test
    public void passcodeLockUnlocksWithKeySoundAndVibration() {
        prefs.edit().putString("password", "4321").putBoolean("vib_flag_app", true).commit();
        CAppLockActivity screen = Robolectric.buildActivity(CAppLockActivity.class, new Intent(context, CAppLockActivity.class)
                .putExtra("packName", "com.example.bank").putExtra("isFromLock", true)).setup().get();
        type(screen, "1111");
        assertEquals("Wrong passcode, try again", ((TextView) screen.findViewById(R.id.tvPasscodeInfo)).getText().toString());
        assertFalse(screen.isFinishing());
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.click));
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        type(screen, "4321");
        assertTrue(screen.isFinishing());
        Intent removed = app.getBroadcastIntents().get(0);
        assertEquals(context.getPackageName() + ".removeapp", removed.getAction());
        assertEquals("com.example.bank", removed.getStringExtra("packName"));
    }

    @Test
    public void fiveWrongPasscodesGoHome() {
        prefs.edit().putString("password", "4321").commit();
        CAppLockActivity screen = Robolectric.buildActivity(CAppLockActivity.class,
                new Intent(context, CAppLockActivity.class).putExtra("isFromLock", true)).setup().get();
        type(screen, "0000000000000000");
        assertFalse(screen.isFinishing());
        type(screen, "0000");
        assertTrue(screen.isFinishing());
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
