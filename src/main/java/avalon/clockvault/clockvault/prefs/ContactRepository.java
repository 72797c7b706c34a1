/*
 * Stores hidden contacts in one SQLite file using two parallel pairs of tables. In each pair, a
 * contact table holds id and name, and a phone table links numbers by contact_id; one pair serves
 * the real vault and one the decoy. The public methods are thin wrappers that pick the table and
 * call shared private helpers, so real and fake data never mix. addContact returns the row id that
 * each PhoneNumber needs before addPhone. Deleting a contact and deleting its numbers are separate
 * calls.
 */
package avalon.clockvault.clockvault.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import avalon.clockvault.clockvault.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden contacts and their numbers, in the app's private SQLite database. The real set and
 * the fake (decoy) set live in separate tables.
 */
public class ContactRepository extends SQLiteOpenHelper {
    private static final String CONTACTS = "contacts";
    private static final String PHONES = "phones";
    private static final String FAKE_CONTACTS = "fake_contacts";
    private static final String FAKE_PHONES = "fake_phones";

    public ContactRepository(Context context) {
        // Version 1 of contacts.db; onCreate runs only when the file does not yet exist.
        super(context, "contacts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{CONTACTS, FAKE_CONTACTS}) {
            // AUTOINCREMENT keeps ids from being reused after deletes, so an old contact_id never
            // points at a newer contact.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        }
        for (String table : new String[]{PHONES, FAKE_PHONES}) {
            // contact_id is a plain integer with no foreign key, so the tables are tied only by
            // the values callers store.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, number TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private long insertContact(String table, Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        // Returns the new row id, or -1 if the insert failed; insert reports errors this way
        // rather than throwing.
        return getWritableDatabase().insert(table, null, values);
    }

    private void insertPhone(String table, PhoneNumber phone) {
        ContentValues values = new ContentValues();
        values.put("contact_id", phone.getContactId());
        values.put("number", phone.getNumber());
        getWritableDatabase().insert(table, null, values);
    }

    private void delete(String table, String column, Contact contact) {
        // Removes every row whose column equals the contact's id; on a phone table that is all of
        // its numbers.
        getWritableDatabase().delete(table, column + "=?", new String[]{String.valueOf(contact.getId())});
    }

    private List<Contact> readContacts(String table) {
        List<Contact> list = new ArrayList<Contact>();
        // No order is given, so rows come back in SQLite's own order.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"id", "name"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new Contact(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    private List<PhoneNumber> readPhones(String table, int contactId) {
        List<PhoneNumber> list = new ArrayList<PhoneNumber>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"contact_id", "number"}, "contact_id=?",
                new String[]{String.valueOf(contactId)}, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new PhoneNumber(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    private int count(String table) {
        // queryNumEntries returns a long, narrowed here to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    public long addContact(Contact contact) {
        return insertContact(CONTACTS, contact);
    }

    public long addFakeContact(Contact contact) {
        return insertContact(FAKE_CONTACTS, contact);
    }

    public void addPhone(PhoneNumber phone) {
        insertPhone(PHONES, phone);
    }

    public void addFakePhone(PhoneNumber phone) {
        insertPhone(FAKE_PHONES, phone);
    }

    public void deleteContact(Contact contact) {
        delete(CONTACTS, "id", contact);
    }

    public void deleteFakeContact(Contact contact) {
        delete(FAKE_CONTACTS, "id", contact);
    }

    public void deleteContactPhones(Contact contact) {
        delete(PHONES, "contact_id", contact);
    }

    public void deleteFakeContactPhones(Contact contact) {
        delete(FAKE_PHONES, "contact_id", contact);
    }

    public List<Contact> getContacts() {
        return readContacts(CONTACTS);
    }

    public List<Contact> getFakeContacts() {
        return readContacts(FAKE_CONTACTS);
    }

    public List<PhoneNumber> getPhones(int contactId) {
        return readPhones(PHONES, contactId);
    }

    public List<PhoneNumber> getFakePhones(int contactId) {
        return readPhones(FAKE_PHONES, contactId);
    }

    public int getContactCount() {
        return count(CONTACTS);
    }

    public int getFakeContactCount() {
        return count(FAKE_CONTACTS);
    }
}
