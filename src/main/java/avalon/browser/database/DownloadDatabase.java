/*
 * SQLiteOpenHelper singleton for browser.db, version 1, whose onCreate makes the downloads,
 * history and bookmarks tables. The download methods insert, update, list and delete downloads
 * rows keyed by the DownloadManager id, with the status kept as text. BookmarksProvider uses the
 * same instance for history and bookmarks; here only clearHistory touches history.
 */
package avalon.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import avalon.browser.model.DownloadFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's database: the downloads table, plus the history and bookmarks tables that
 * BookmarksProvider serves.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
	private static DownloadDatabase instance;

	public static synchronized DownloadDatabase getInstance(Context context) {
		if (instance == null) {
			// Only the first call's context is used; its application context is kept so no
			// activity is held.
			instance = new DownloadDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private DownloadDatabase(Context context) {
		// Raising this version would run onUpgrade, which does nothing, so existing tables keep
		// their columns.
		super(context, "browser.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is set by the caller, not generated; history and bookmarks get an _id, as cursor
		// adapters expect.
		db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY, name TEXT, path TEXT, uri TEXT, status TEXT, progress INTEGER)");
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, visited INTEGER)");
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, folder TEXT, created INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addDownload(int id, String name, String path, String uri) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("path", path);
		values.put("uri", uri);
		// New rows start "In Progress" at 0; CBrowserActivity later writes "Completed" or
		// "Failed".
		values.put("status", "In Progress");
		values.put("progress", 0);
		getWritableDatabase().insert("downloads", null, values);
	}

	public void updateStatus(int id, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// An id with no row changes nothing and raises no error.
		getWritableDatabase().update("downloads", values, "id = ?", new String[] {String.valueOf(id)});
	}

	public List<DownloadFile> getAllDownloads() {
		List<DownloadFile> list = new ArrayList<>();
		Cursor c = getReadableDatabase().query("downloads", new String[] {"id", "name", "path", "uri", "status", "progress"},
				null, null, null, null, "id");
		while (c.moveToNext()) {
			// Column indexes follow the projection order; the id is read as text.
			list.add(new DownloadFile(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5)));
		}
		c.close();
		return list;
	}

	public void deleteRecord(int id) {
		getWritableDatabase().delete("downloads", "id = ?", new String[] {String.valueOf(id)});
	}

	public void clearDownloads() {
		getWritableDatabase().delete("downloads", null, null);
	}

	public void clearHistory() {
		getWritableDatabase().delete("history", null, null);
	}
}
