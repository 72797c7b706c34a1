/*
 * ContentProvider over the writable database of the DownloadDatabase singleton, plus static
 * helpers the browser screens call through a ContentResolver. Insert, update, delete and every
 * query except "suggestions" take the first path segment as the table name, so BOOKMARKS_URI and
 * HISTORY_URI reach the tables of those names. The helpers build the values and selections: saving
 * a bookmark, recording a visit keyed by url, and deleting visits by age.
 */
package avalon.browser.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import avalon.browser.database.DownloadDatabase;

/**
 * Bookmarks and history of the browser, kept in the tables of DownloadDatabase. The first path
 * segment of a uri names the table; "suggestions" queries both for the URL bar.
 */
public class BookmarksProvider extends ContentProvider {
	/**
	 * Must match the authority the provider is declared with, or resolver calls on these uris find
	 * no provider.
	 */
	public static final String AUTHORITY = "avalon.clockvault.clockvault.browser.bookmarks";
	public static final Uri BOOKMARKS_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");
	public static final Uri HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/history");
	private static final Uri SUGGESTIONS_URI = Uri.parse("content://" + AUTHORITY + "/suggestions");

	private SQLiteDatabase db() {
		return DownloadDatabase.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A uri without a path segment makes get(0) throw.
		String table = uri.getPathSegments().get(0);
		// Only selectionArgs[0] is used here, as ?1 in every LIKE; projection, selection and
		// sortOrder are ignored. History ids are negated, so history row 7 comes back as -7 and
		// can't equal a bookmark _id.
		if ("suggestions".equals(table)) {
			// Bookmarks first, then history entries that are not bookmarked.
			return db().rawQuery("SELECT _id, title, url FROM bookmarks WHERE url LIKE ?1 OR title LIKE ?1"
					+ " UNION ALL SELECT -_id, title, url FROM history WHERE (url LIKE ?1 OR title LIKE ?1)"
					+ " AND url NOT IN (SELECT url FROM bookmarks)", selectionArgs);
		}
		return db().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new rowid, or -1 when the insert fails, is appended: rowid 12 gives
		// .../bookmarks/12.
		return ContentUris.withAppendedId(uri, db().insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db().delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public static void clear(ContentResolver cr, boolean history, boolean bookmarks) {
		if (history) {
			cr.delete(HISTORY_URI, null, null);
		}
		if (bookmarks) {
			cr.delete(BOOKMARKS_URI, null, null);
		}
	}

	/** Rows with _id, title and url whose url or title contains filter; all rows for null. */
	public static Cursor querySuggestions(ContentResolver cr, String filter) {
		// "news" becomes "%news%", matching anywhere in url or title; % or _ inside filter act as
		// LIKE wildcards.
		return cr.query(SUGGESTIONS_URI, null, null, new String[] {"%" + (filter == null ? "" : filter) + "%"}, null);
	}

	/** Inserts a bookmark for id < 0, else changes the bookmark with that id. */
	public static void saveBookmark(ContentResolver cr, long id, String title, String url, String folder) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("folder", folder);
		// Only new rows get created, so editing keeps the time that the "created DESC" sort uses.
		if (id < 0) {
			values.put("created", System.currentTimeMillis());
			cr.insert(BOOKMARKS_URI, values);
		} else {
			cr.update(BOOKMARKS_URI, values, "_id = ?", new String[] {String.valueOf(id)});
		}
	}

	/** Records a visit: the url's row gets the new title and time, or a new row is added. */
	public static void updateHistory(ContentResolver cr, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("visited", System.currentTimeMillis());
		// Zero updated rows means the url has no row yet, so one is added with the url included.
		if (cr.update(HISTORY_URI, values, "url = ?", new String[] {url}) == 0) {
			values.put("url", url);
			cr.insert(HISTORY_URI, values);
		}
	}

	/** Drops the visits older than the given number of days. */
	public static void truncateHistory(ContentResolver cr, int days) {
		// 24L makes the product long: 90 days is 7,776,000,000 ms, beyond int range.
		long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
		cr.delete(HISTORY_URI, "visited < ?", new String[] {String.valueOf(limit)});
	}
}
