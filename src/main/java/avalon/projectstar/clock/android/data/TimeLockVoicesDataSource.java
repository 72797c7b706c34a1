/*
 * Reads the "voices" table one page at a time and turns each row's file and encrypted columns into
 * a TimeLockVoice.
 */
package avalon.projectstar.clock.android.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The vault's voices table: each row names a recording and its encrypted copy.
 */
public class TimeLockVoicesDataSource extends TimeLockDataSource {
	public TimeLockVoicesDataSource(Context context) {
		super(context, "voices");
	}

	public ArrayList<TimeLockVoice> query(int offset, int limit) {
		ArrayList<TimeLockVoice> list = new ArrayList<TimeLockVoice>();
		// This column order fixes the indices read below: 0 is file and 1 is encrypted. Offset and
		// limit go to queryRows unchanged.
		Cursor cursor = queryRows(new String[] { "file", "encrypted" }, offset, limit);
		while (cursor.moveToNext()) {
			list.add(new TimeLockVoice(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		// A page with no rows gives an empty list, not null.
		return list;
	}
}
