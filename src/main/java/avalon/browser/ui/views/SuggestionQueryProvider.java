/*
 * Supplies the cursor for the URL bar's autocomplete filter by asking the bookmarks provider for
 * suggestions that match the typed text.
 */
package avalon.browser.ui.views;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import avalon.browser.providers.BookmarksProvider;

class SuggestionQueryProvider implements FilterQueryProvider {
	final PhoneUrlBar urlBar;

	SuggestionQueryProvider(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		// Null or empty input is passed on as a null filter rather than as an empty string.
		if (constraint == null || constraint.length() <= 0) {
			return BookmarksProvider.querySuggestions(urlBar.context.getContentResolver(),
					null);
		} else {
			return BookmarksProvider.querySuggestions(
					urlBar.context.getContentResolver(), constraint.toString());
		}
	}

}
