/*
 * Cursor adapter for the url field's drop-down. SimpleCursorAdapter binds the "title" and "url"
 * columns to each row, and bindView adds an insert button whose tag holds that row's url; a click
 * on it hands the url to the listener given at construction. It starts with no cursor, and the
 * filter set by the url bar supplies one.
 */
package avalon.browser.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import avalon.browser.core.suggestions.UrlSelectionListener;
import avalon.clockvault.clockvault.R;

/**
 * Suggestion rows (title and url) with an insert button that puts the row's url into the field.
 */
class SuggestionsAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	private final UrlSelectionListener insertListener;

	SuggestionsAdapter(Context context, UrlSelectionListener insertListener) {
		super(context, R.layout.c_row_suggestion, null, new String[] {"title", "url"},
				new int[] {R.id.suggestion_title, R.id.suggestion_url}, 0);
		this.insertListener = insertListener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		View insert = view.findViewById(R.id.suggestion_insert);
		// The tag carries the url so the one shared click handler knows which row was tapped; the
		// cursor must have a "url" column.
		insert.setTag(cursor.getString(cursor.getColumnIndex("url")));
		insert.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		insertListener.onUrlSelected((String) v.getTag());
	}
}
