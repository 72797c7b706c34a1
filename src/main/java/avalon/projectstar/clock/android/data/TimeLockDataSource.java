/*
 * Wraps one table of timelock.db. The constructor only builds the helper, so open must be called
 * before deleteAll or queryRows, which use its database.
 */
package avalon.projectstar.clock.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The vault's folder table; the other vault tables extend it with their own name.
 */
public class TimeLockDataSource {
	static class TimeLockDbHelper extends SQLiteOpenHelper {
		TimeLockDbHelper(Context context) {
			super(context, "timelock.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All four tables are made together when the database file is first created, whichever
			// data source opens it.
			db.execSQL("create table folders(_id integer primary key autoincrement, name text)");
			db.execSQL("create table contents(_id integer primary key autoincrement, thumbnail text, file text, encrypted text)");
			db.execSQL("create table files(_id integer primary key autoincrement, file text)");
			db.execSQL("create table voices(_id integer primary key autoincrement, file text, encrypted text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final TimeLockDbHelper helper;
	private final String table;
	private SQLiteDatabase database;

	public TimeLockDataSource(Context context) {
		this(context, "folders");
	}

	TimeLockDataSource(Context context, String table) {
		this.helper = new TimeLockDbHelper(context);
		this.table = table;
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public int deleteAll() {
		// Where clause "1" is always true, so every row goes; the deleted count is returned.
		return database.delete(table, "1", null);
	}

	Cursor queryRows(String[] columns, int offset, int limit) {
		// Limit "offset,limit" is SQLite's form, e.g. "20,10" skips 20 rows and returns up to 10.
		return database.query(table, columns, null, null, null, null, "_id", offset + "," + limit);
	}
}
