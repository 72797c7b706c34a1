/*
 * Reads pages of the contents table into TimeLockContent objects; open must be called first, as
 * with the base class.
 */
package avalon.projectstar.clock.android.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The vault's contents table: each row names a thumbnail, a file and its encrypted copy.
 */
public class TimeLockContentsDataSource extends TimeLockDataSource {
	public TimeLockContentsDataSource(Context context) {
		super(context, "contents");
	}

	public ArrayList<TimeLockContent> query(int offset, int limit) {
		ArrayList<TimeLockContent> list = new ArrayList<TimeLockContent>();
		// Sorted by _id, the insertion order, so offset 20 and limit 10 give rows 21 to 30.
		Cursor cursor = queryRows(new String[] { "thumbnail", "file", "encrypted" }, offset, limit);
		while (cursor.moveToNext()) {
			list.add(new TimeLockContent(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return list;
	}
}
