package avalon.browser.ui.views;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Turns a suggestion row into the text placed in the URL field by reading that row's url column.
 */
class UrlCursorConverter implements SimpleCursorAdapter.CursorToStringConverter {
	final PhoneUrlBar urlBar;

	UrlCursorConverter(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("url"));
	}
}
