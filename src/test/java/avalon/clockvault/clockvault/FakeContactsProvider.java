/*
 * Keeps contacts as an in-memory list of rows and answers the contacts URIs the vault uses: a
 * contact lookup by id, the numbers of a lookup key, inserts that rebuild a contact, and deletes
 * by lookup key. Tests hold the same instance that Robolectric.setupContentProvider returns; they
 * seed it with add and check it with find.
 */
package avalon.clockvault.clockvault;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/** The device's contacts provider for tests: contacts with a lookup key, a name and numbers. */
public class FakeContactsProvider extends ContentProvider {
    static class Row {
        long id;
        String lookup;
        String name;
        List<String> numbers = new ArrayList<String>();
    }

    final List<Row> rows = new ArrayList<Row>();
    /**
     * Ids start at 1, and each row's lookup key is "lookup" followed by its id, so the third row
     * added gets id 3 and key "lookup3".
     */
    private long nextId = 1;

    Row add(String name, String... numbers) {
        Row r = new Row();
        r.id = nextId++;
        r.lookup = "lookup" + r.id;
        r.name = name;
        for (String n : numbers) {
            r.numbers.add(n);
        }
        rows.add(r);
        return r;
    }

    Row find(String name) {
        for (Row r : rows) {
            // Matches either the display name or the lookup key and returns the first row that
            // fits, or null if none does.
            if (name.equals(r.name) || name.equals(r.lookup)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Requests under data return one data1 column holding each number of the row named by the
        // first selection argument. Any other URI is read as a contact URI ending in an id; its
        // row comes back with has_phone_number "1" when the row has numbers and "0" otherwise.
        if (uri.getPathSegments().get(0).equals("data")) {
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            for (String n : find(args[0]).numbers) {
                c.addRow(new Object[]{n});
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[]{"has_phone_number", "lookup", "display_name"});
        for (Row r : rows) {
            if (r.id == ContentUris.parseId(uri)) {
                c.addRow(new Object[]{r.numbers.isEmpty() ? "0" : "1", r.lookup, r.name});
            }
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A raw_contacts insert creates a nameless row and returns its id appended to the URI.
        // Later data inserts for that id set the name when the mimetype is StructuredName and add
        // a number otherwise, so "Bob" followed by "555" rebuilds Bob with one number.
        if (uri.getPathSegments().get(0).equals("raw_contacts")) {
            return ContentUris.withAppendedId(uri, add(null).id);
        }
        for (Row r : rows) {
            if (r.id == values.getAsLong("raw_contact_id")) {
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    r.name = values.getAsString("data1");
                } else {
                    r.numbers.add(values.getAsString("data1"));
                }
            }
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The last path segment is used as a name or lookup key. When nothing matches, nothing is
        // removed and 0 is returned.
        return rows.remove(find(uri.getLastPathSegment())) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
