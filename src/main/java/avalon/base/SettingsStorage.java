/*
 * Reads all rows of the settings table into a Hashtable keyed by name, with each row held as a
 * Setting. release closes the helper, and acquire does nothing because readAll opens the database
 * itself.
 */
package avalon.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Hashtable;

public class SettingsStorage implements ResourceHolder {
    SQLiteOpenHelper helper;

    public SettingsStorage(Context context)
    {
        this.helper = new SettingsDbHelper(context);
    }

    public void release()
    {
        this.helper.close();
    }

    public void acquire() { }

    /**
     * Every row is read without a filter. Rows that share a name overwrite each other, so the last
     * row read wins. An empty table gives an empty Hashtable. The cursor and the database are both
     * closed before returning.
     */
    public Hashtable readAll()
    {
        Hashtable settings = new Hashtable();
        SQLiteDatabase database = this.helper.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                SQLiteQueryBuilder.buildQueryString(false, "settings", SettingsDbHelper.COLUMNS, null,
                        null, null, null, null), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Setting setting = new Setting();
            setting.id = cursor.getInt(0);
            setting.name = cursor.getString(1);
            setting.value = cursor.getString(2);
            settings.put(setting.name, setting);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return settings;
    }

    public static class Setting
    {
        public int id = -1;
        public String name = null;
        public String value = null;
    }
}
