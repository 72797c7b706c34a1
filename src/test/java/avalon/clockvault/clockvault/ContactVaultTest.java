/*
 * Exercises the contact vault end to end against FakeContactsProvider, which is registered under
 * the real contacts authority so that ContactRepository and the activities read and write it as
 * they would the device's contacts. Contacts enter the vault through hide, which taps the add
 * button and answers the system picker with a contact URI. openSheet then opens the details sheet
 * of the list's first row. Each test checks both sides: the repository's real and decoy sets, and
 * what is left in the provider.
 */
package avalon.clockvault.clockvault;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import avalon.clockvault.clockvault.model.Contact;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.prefs.ContactRepository;
import avalon.clockvault.clockvault.prefs.PhoneNumber;
import avalon.clockvault.clockvault.view.ContactDetailsSheet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactVaultTest {
    private Application app;
    private FakeContactsProvider provider;
    private ContactRepository repo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider is registered before any activity is built, so the vault's content resolver
        // reaches it.
        provider = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        // Without these grants the vault first sends the user to CContactPermissionActivity, as
        // PermissionScreensTest shows.
        shadowOf(app).grantPermissions(CALL_PHONE, READ_CONTACTS, WRITE_CONTACTS);
        repo = new ContactRepository(app);
    }

    private CContactVaultActivity open(boolean fake) {
        // The FakePasscode extra chooses the set the screen works on. With true, contacts go to
        // the repository's fake lists and the real ones stay untouched.
        Intent i = new Intent(app, CContactVaultActivity.class).putExtra("FakePasscode", fake);
        return Robolectric.buildActivity(CContactVaultActivity.class, i).setup().get();
    }

    /** FAB -> system picker -> the picked contact comes back to onActivityResult. */
    private void hide(CContactVaultActivity a, FakeContactsProvider.Row row) {
        VaultTestSupport.onScreen(a.findViewById(R.id.fab)).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries only the contact's id. The activity then queries the provider, which
        // answers by matching that id against its rows.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, row.id)));
    }

    private Dialog openSheet(CContactVaultActivity a) {
        // Idling first lets the list bind its rows; findViewHolderForAdapterPosition returns null
        // for a position that has not been laid out.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        // The sheet is taken as the most recently added fragment. Position 0 is always the first
        // row, so once Bob has left the list, the same call opens Carl.
        return ((ContactDetailsSheet) fragments.get(fragments.size() - 1)).getDialog();
    }

    /**
     * The repository hands back a raw list, so each element is cast to PhoneNumber.
     */
    private static List<String> numbers(List phones) {
        List<String> out = new ArrayList<String>();
        for (Object p : phones) {
            out.add(((PhoneNumber) p).getNumber());
        }
        return out;
    }

    private static int shown(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hidingAContactMovesItFromTheDeviceIntoTheVault() {
        FakeContactsProvider.Row alice = provider.add("Alice", "111", "222", "111");
        // Opening the vault from the home grid tests the intent the home screen builds, not one
        // made here.
        CHomeActivity home = Robolectric.buildActivity(CHomeActivity.class).setup().get();
        home.findViewById(R.id.img_maingrid_contacts).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        CContactVaultActivity a = Robolectric.buildActivity(CContactVaultActivity.class, opened).setup().get();

        hide(a, alice);

        List stored = repo.getContacts();
        assertEquals(1, stored.size());
        Contact c = (Contact) stored.get(0);
        assertEquals("Alice", c.getName());
        // a number listed twice under the same contact is kept once
        assertEquals(Arrays.asList("111", "222"), numbers(repo.getPhones(c.getId())));
        assertNull(provider.find("Alice"));
        assertEquals(1, shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.lout_no_contacts).getVisibility());
        // the row shows its round letter beside the name
        RecyclerView list = VaultTestSupport.onScreen((RecyclerView) a.findViewById(R.id.recycler_view));
        View avatar = VaultTestSupport.onScreen(list.getChildAt(0).findViewById(R.id.img_contact));
        // A point a sixth of the way across and halfway down must not be transparent. NATIVE
        // graphics mode makes the drawn pixels real, so this checks that the letter avatar was
        // actually painted.
        assertNotEquals(0, Color.alpha(VaultTestSupport.pixel(avatar, avatar.getWidth() / 6, avatar.getHeight() / 2)));

        // A new home screen is built so that its count is read after the hide.
        home = Robolectric.buildActivity(CHomeActivity.class).setup().get();
        assertEquals("1", home.contactCount);
    }

    @Test
    public void detailsSheetCallsMessagesUnhidesAndDeletes() {
        FakeContactsProvider.Row bob = provider.add("Bob", "555");
        FakeContactsProvider.Row carl = provider.add("Carl", "666");
        CContactVaultActivity a = open(false);
        hide(a, bob);
        hide(a, carl);
        // Bob was hidden first, so the repository's first contact is taken to be his.
        int bobId = ((Contact) repo.getContacts().get(0)).getId();

        Dialog sheet = openSheet(a);
        assertEquals("Bob", ((TextView) sheet.findViewById(R.id.txt_contact_name_details)).getText().toString());

        // Denying after the sheet is open checks that the call button asks for the permission at
        // click time, rather than relying on the grant from setUp.
        shadowOf(app).denyPermissions(CALL_PHONE);
        sheet.findViewById(R.id.img_contact_number_call).performClick();
        assertArrayEquals(new String[]{CALL_PHONE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // the only screen opened is the system's permission prompt, no call
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // The permission prompt was the only started activity, so the queue is now empty and no
        // call went out.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(app).grantPermissions(CALL_PHONE);
        sheet.findViewById(R.id.img_contact_number_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());

        sheet.findViewById(R.id.img_contact_number_message).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:555", sms.getDataString());

        // Unhiding writes Bob back through the provider's raw_contacts and data inserts. It also
        // removes him and his numbers from the repository, which leaves Carl as the one vault
        // entry.
        sheet.findViewById(R.id.btn_unhide_contact).performClick();
        FakeContactsProvider.Row back = provider.find("Bob");
        assertNotNull(back);
        assertEquals(Arrays.asList("555"), back.numbers);
        assertEquals(1, repo.getContacts().size());
        assertTrue(repo.getPhones(bobId).isEmpty());
        assertEquals(1, shown(a));

        sheet = openSheet(a);
        assertEquals("Carl", ((TextView) sheet.findViewById(R.id.txt_contact_name_details)).getText().toString());
        // Carl already left the provider when he was hidden, so deleting him from the vault leaves
        // him nowhere.
        sheet.findViewById(R.id.btn_delete_contact).performClick();
        assertTrue(repo.getContacts().isEmpty());
        assertNull(provider.find("Carl"));
        assertEquals(0, shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lout_no_contacts).getVisibility());
    }

    @Test
    public void decoyVaultKeepsItsOwnSetAndAContactWithoutNumberStaysOnTheDevice() {
        FakeContactsProvider.Row eve = provider.add("Eve", "777");
        // Dan has no numbers, so the provider reports has_phone_number as "0" for him.
        FakeContactsProvider.Row dan = provider.add("Dan");
        CContactVaultActivity a = open(true);
        hide(a, eve);
        hide(a, dan);

        // A contact without a number is refused with a toast and left in the provider.
        assertEquals("Contact has no phone number", ShadowToast.getTextOfLatestToast());
        assertNotNull(provider.find("Dan"));
        assertEquals(1, repo.getFakeContacts().size());
        int id = ((Contact) repo.getFakeContacts().get(0)).getId();
        assertEquals(Arrays.asList("777"), numbers(repo.getFakePhones(id)));
        // The decoy set and the real set share no rows: Eve's id has no phones on the real side.
        assertTrue(repo.getContacts().isEmpty());
        assertTrue(repo.getPhones(id).isEmpty());
        assertEquals(1, repo.getFakeContactCount());
        assertEquals(0, repo.getContactCount());

        // A real vault opened afterwards sees none of the decoy contacts.
        CContactVaultActivity real = open(false);
        assertEquals(0, shown(real));
        assertEquals(View.VISIBLE, real.findViewById(R.id.lout_no_contacts).getVisibility());
    }

    @Test
    public void faceDownAfterFaceUpReturnsToTheClockOnce() {
        // The face-down option is switched on, and an accelerometer is added to the shadow sensor
        // manager, before the activity opens, so the activity finds a sensor to listen to.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppSettings.KEY_FACE_DOWN, true).commit();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        CContactVaultActivity a = open(false);

        // A z reading near -9.5 means the screen faces down. Alone, without an earlier face-up
        // reading, it starts nothing.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, -9.5f}).build());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A face-up reading (z about +9.8) followed by a face-down one is the gesture that leaves
        // the vault.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, 9.8f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, -9.5f}).build());
        Intent clock = shadowOf(a).getNextStartedActivity();
        assertEquals(CClockActivity6.class.getName(), clock.getComponent().getClassName());
        // The clock starts in a new, cleared task and the vault finishes, so Back cannot return to
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, clock.getFlags());
        assertTrue(a.isFinishing());

        // A further face-down reading starts nothing more, so the jump to the clock happens once.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, -9.5f}).build());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
