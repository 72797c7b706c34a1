/*
 * Shows the vault's stored contacts in a list, and lets the user move a phone contact into the
 * vault or open a details sheet for one. The fakePasscode flag is read once from the launching
 * intent. It picks between the real and fake ContactRepository calls for every read, add and
 * delete here. Picking goes through the system contact picker with request code 1.
 * onActivityResult then stores the name and each distinct number, refreshes the list and deletes
 * the contact from the device. Deletions arrive through onContactAction, and an accelerometer
 * listener can send the user to the clock screen.
 */
package avalon.clockvault.clockvault;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import avalon.clockvault.clockvault.adapter.ContactAdapter;
import avalon.clockvault.clockvault.model.Contact;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.prefs.ContactRepository;
import avalon.clockvault.clockvault.prefs.PhoneNumber;
import avalon.clockvault.clockvault.view.CContactPermissionActivity;
import avalon.clockvault.clockvault.view.ContactDetailsSheet;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CContactVaultActivity extends android.support.v7.app.AppCompatActivity implements ContactDetailsSheet.ContactDetailsListener {
    /**
     * List currently shown by the adapter; after each add or delete it is replaced by a fresh
     * repository read, never edited in place.
     */
    List<Contact> contacts;
    RelativeLayout emptyView;
    ContactRepository contactStore;
    /**
     * Numbers of the most recently tapped contact, filled by ContactSelectionListener from the
     * store that matches the mode.
     */
    List<PhoneNumber> selectedEntries;
    ImageButton addButton;
    /**
     * True only when the launching intent carries FakePasscode=true; every repository call in this
     * class then uses its fake variant.
     */
    boolean fakePasscode = false;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    SensorManager sensorManager;
    Sensor sensor;
    boolean hasSensor;
    private SensorEventListener sensorListener = new FaceDownListener();
    /**
     * Arms the face-down jump: set by a reading with z >= 0 and cleared when the jump fires, so a
     * device already lying face down never triggers it.
     */
    boolean wasFaceUp = false;
    Toolbar toolbar;

    /**
     * Reads every phone data row of the device contact with this lookup key, sorted by display
     * name, and saves each number once under the vault id. The repository's long id is cast to int
     * for PhoneNumber.
     */
    private void addPhonesForContact(final String lookup, final long id) {
        final ArrayList<String> numbers = new ArrayList<String>();
        String where = "lookup=?";
        final String[] params = new String[]{lookup};
        final String sort = "display_name COLLATE LOCALIZED ASC";
        final Cursor cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, params, sort);
        if (cursor != null) {
            // The loop starts from the first row; the caller only gets here after has_phone_number
            // is "1".
            cursor.moveToFirst();
            do {
                final String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Duplicate check on the exact number string. Example: rows A, A, B save two
                // numbers, A and B; "A" and "A " would both be kept.
                final boolean duplicate = numbers.contains(number);
                if (!duplicate) {
                    numbers.add(number);
                    if (this.fakePasscode) {
                        // Same PhoneNumber shape in both modes; only the store method differs.
                        this.contactStore.addFakePhone(new PhoneNumber((int) (id), number));
                    } else {
                        this.contactStore.addPhone(new PhoneNumber((int) (id), number));
                    }
                }
            } while (cursor.moveToNext());
            // The cursor is closed only after every row has been read.
            cursor.close();
        }
    }

    @Override
    public void onContactAction(int id) {
        if (this.fakePasscode) {
            this.contactStore.deleteFakeContact(new Contact(id, ""));
            this.contactStore.deleteFakeContactPhones(new Contact(id, ""));
            this.contacts = this.contactStore.getFakeContacts();
        } else {
            this.contactStore.deleteContact(new Contact(id, ""));
            this.contactStore.deleteContactPhones(new Contact(id, ""));
            this.contacts = this.contactStore.getContacts();
        }
        if (this.contacts.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        this.adapter.setContacts(this.contacts);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Queries the picked contact's URI to get its phone flag, lookup key and display
                // name from the first row.
                final Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                if ((cursor != null) && cursor.moveToFirst()) {
                    final String hasNumber = cursor.getString(cursor.getColumnIndex("has_phone_number"));
                    // A contact without numbers gets a toast; nothing is stored and the device
                    // contact is kept.
                    if (hasNumber.equalsIgnoreCase("1")) {
                        final String lookup = cursor.getString(cursor.getColumnIndexOrThrow("lookup"));
                        final String name = cursor.getString(cursor.getColumnIndex("display_name"));

                        // The id from addContact or addFakeContact becomes the owner id of every
                        // number saved next, so the contact must be added first.
                        long id;
                        if (!this.fakePasscode) {
                            id = this.contactStore.addContact(new Contact(name));
                        } else {
                            id = this.contactStore.addFakeContact(new Contact(name));
                        }
                        // Numbers are read through the lookup key here, before the device contact
                        // is deleted below; with the order reversed the phone query would find no
                        // rows.
                        this.addPhonesForContact(lookup, id);
                        if (this.fakePasscode) {
                            this.contacts = this.contactStore.getFakeContacts();
                        } else {
                            this.contacts = this.contactStore.getContacts();
                        }
                        if (this.contacts.size() > 0) {
                            this.emptyView.setVisibility(View.GONE);
                        } else {
                            this.emptyView.setVisibility(View.VISIBLE);
                        }
                        this.adapter.setContacts(this.contacts);
                        // The contact now lives only in the vault
                        final Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
                        this.getContentResolver().delete(lookupUri, null, null);
                    } else {
                        Toast.makeText(this.getApplicationContext(), "Contact has no phone number", Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.c_activity_contact_vault);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdManager.loadBannerAd(adView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Contacts");
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    ) {
                startActivity(new Intent(this, CContactPermissionActivity.class));
            }
        }

        // The mode must be set before the repository is read below, since it decides which list is
        // loaded.
        if (this.getIntent().hasExtra("FakePasscode")) {
            this.fakePasscode = this.getIntent().getBooleanExtra("FakePasscode", false);
        }


        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // Only the first accelerometer is used. With none, hasSensor stays false, sensor stays
        // null and the face-down listener is never registered.
        final List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            this.hasSensor = true;
            this.sensor = sensors.get(0);
        } else {
            this.hasSensor = false;
        }

        // Repository, list and views must exist before the adapter is built, and the empty view is
        // toggled with the same size check used after each add and delete.
        this.contactStore = new ContactRepository(this);
        if (this.fakePasscode) {
            this.contacts = this.contactStore.getFakeContacts();
        } else {
            this.contacts = this.contactStore.getContacts();
        }
        this.addButton = (ImageButton) this.findViewById(R.id.fab);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        this.emptyView = (RelativeLayout) this.findViewById(R.id.lout_no_contacts);
        if (this.contacts.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter gets the initial list; later changes reach it only through setContacts.
        this.adapter = new ContactAdapter(this.contacts, new ContactSelectionListener());
        this.recyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(this.getApplicationContext()));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);

        this.addButton.setOnClickListener(new StartPickClickListener());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the call to super still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is live from onResume until onStop, and only while the face-down setting is on.
        if (AppSettings.isFaceDownLockEnabled(this.getApplicationContext()) && this.hasSensor) {
            this.sensorManager.registerListener(this.sensorListener, this.sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters under the same condition used to register in onResume.
        if (AppSettings.isFaceDownLockEnabled(this.getApplicationContext()) && this.hasSensor) {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    /**
     * On tap, loads the contact's numbers into selectedEntries and opens ContactDetailsSheet with
     * the id, name and mode as arguments. This activity implements the sheet's listener interface
     * through onContactAction.
     */
    class ContactSelectionListener implements ContactAdapter.OnContactClickListener {
        @Override
        public void onContactClick(final Contact contact) {
            String numberList = "";

            if (CContactVaultActivity.this.fakePasscode) {
                CContactVaultActivity.this.selectedEntries = CContactVaultActivity.this.contactStore.getFakePhones(contact.getId());
            } else {
                CContactVaultActivity.this.selectedEntries = CContactVaultActivity.this.contactStore.getPhones(contact.getId());
            }

            for (int i = 0; i < CContactVaultActivity.this.selectedEntries.size(); i++) {
                numberList += " -- " + CContactVaultActivity.this.selectedEntries.get(i).getNumber();
            }

            final android.support.design.widget.BottomSheetDialogFragment bottomSheetDialogFragment = new ContactDetailsSheet();
            final Bundle bundle = new Bundle();
            // Argument keys ContactID, ContactName and FakePasscode are the ones the sheet
            // receives.
            bundle.putInt("ContactID", contact.getId());
            bundle.putString("ContactName", contact.getName());
            bundle.putBoolean("FakePasscode", CContactVaultActivity.this.fakePasscode);
            bottomSheetDialogFragment.setArguments(bundle);
            bottomSheetDialogFragment.show(CContactVaultActivity.this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        }
    }

    // Turning the phone face down after it was face up jumps back to the clock screen
    class FaceDownListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            // do nothing
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            // values[2] is acceleration along the axis out of the screen: positive with the screen
            // facing up, negative with it facing down.
            final float z = event.values[2];
            Log.i("z_value", z + "");
            // Example: a reading of 9.6 arms wasFaceUp; a later -9.7 passes the -8 check and opens
            // the clock screen once; a reading such as -4 changes nothing.
            if (z >= 0F) {
                CContactVaultActivity.this.wasFaceUp = true;

            } else if (z <= -8f) {
                // The setting is checked again on each event, so turning it off takes effect even
                // while the listener is still registered.
                if (AppSettings.isFaceDownLockEnabled(CContactVaultActivity.this.getApplicationContext()) && CContactVaultActivity.this.wasFaceUp) {
                    CContactVaultActivity.this.wasFaceUp = false;
                    final Intent intent = new Intent(CContactVaultActivity.this.getApplicationContext(), CClockActivity6.class);
                    // NEW_TASK with CLEAR_TASK starts the clock screen in a fresh task, clearing
                    // the vault screens behind it, and finish closes this one as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CContactVaultActivity.this.startActivity(intent);
                    CContactVaultActivity.this.finish();
                }
            }
        }
    }

    class StartPickClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Request code 1 matches the only case handled in onActivityResult.
            CContactVaultActivity.this.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
        }

    }
}
