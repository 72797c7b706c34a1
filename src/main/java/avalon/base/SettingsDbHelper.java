/*
 * Creates the settings database file mbs.db at version 1, with one table of name and value text
 * columns. COLUMNS lists them in the order that SettingsStorage reads them by position.
 */
package avalon.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDbHelper extends SQLiteOpenHelper {
    public static final String[] COLUMNS = new String[]{"_id", "name", "value"};

    public SettingsDbHelper(Context context)
    {
        super(context, "mbs.db", null, 1);
    }

    public void onCreate(SQLiteDatabase database)
    {
        database.execSQL("create table settings(_id integer primary key autoincrement, name text not null,value text not null);");
    }

    /**
     * There is only version 1, so no upgrade steps exist. Raising the version would reach this
     * empty method.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }
}
