/*
 * Checks the two screens that block progress until a permission is granted. Each is reached the
 * way a user reaches it, from the vault or from the hide-icon switch, and is then built from the
 * intent that was started. The finish button closes a screen only once every permission it asked
 * for is held.
 */
package avalon.clockvault.clockvault;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.settings.CHideAppIconActivity;
import avalon.clockvault.clockvault.view.CContactPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void finishButton(Activity a) {
        a.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void contactPermissionScreenStaysUntilGranted() {
        // With no contact permissions granted, the vault redirects to the permission screen at
        // once.
        CContactVaultActivity vault = Robolectric.buildActivity(CContactVaultActivity.class).setup().get();
        Intent started = shadowOf(vault).getNextStartedActivity();
        assertEquals(CContactPermissionActivity.class.getName(), started.getComponent().getClassName());

        CContactPermissionActivity screen = Robolectric.buildActivity(CContactPermissionActivity.class, started).setup().get();
        finishButton(screen);
        assertEquals("Grant permission to move further", ShadowToast.getTextOfLatestToast());
        // Back is swallowed as well, so there is no way out without the grants.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_grant_permission_contact_permission).performClick();
        // The grant button asks for all three contact permissions in one request.
        assertArrayEquals(new String[]{CALL_PHONE, READ_CONTACTS, WRITE_CONTACTS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Holding two of the three requested permissions is not enough to leave.
        shadowOf(app).grantPermissions(CALL_PHONE, READ_CONTACTS);
        finishButton(screen);
        assertFalse(screen.isFinishing());
        shadowOf(app).grantPermissions(WRITE_CONTACTS);
        finishButton(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hidingTheIconAsksForOutgoingCallsFirst() {
        // The permission is denied up front, so turning the switch on must go through the
        // permission screen and leave the setting unchanged.
        shadowOf(app).denyPermissions(PROCESS_OUTGOING_CALLS);
        CHideAppIconActivity settings = Robolectric.buildActivity(CHideAppIconActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_hideicon)).setChecked(true);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CHideIconPermissionActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(AppSettings.isIconHidden(app));

        CHideIconPermissionActivity screen = Robolectric.buildActivity(CHideIconPermissionActivity.class, started).setup().get();
        finishButton(screen);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_grant_permission_hideicon).performClick();
        assertArrayEquals(new String[]{PROCESS_OUTGOING_CALLS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(PROCESS_OUTGOING_CALLS);
        finishButton(screen);
        assertTrue(screen.isFinishing());

        // A new settings screen is built. With the permission now held, the same switch marks the
        // icon as hidden.
        settings = Robolectric.buildActivity(CHideAppIconActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_hideicon)).setChecked(true);
        assertTrue(AppSettings.isIconHidden(app));
    }
}
