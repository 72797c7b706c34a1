/*
 * AsyncTask that takes one url prefix, reads the matching history rows on a background thread and
 * saves each as a new bookmark, then on the main thread dismisses the activity's progressDialog,
 * clears runningImport and refreshes the list.
 */
package avalon.browser.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import avalon.browser.providers.BookmarksProvider;
import avalon.browser.ui.activities.CBookmarksActivity;

/**
 * Makes bookmarks of the history entries whose url starts with the given text ("" for all) and
 * are not bookmarked yet.
 */
public class HistoryImportTask extends AsyncTask<String, Void, Void> {
	private final ContentResolver resolver;
	private final CBookmarksActivity activity;

	public HistoryImportTask(Context context, CBookmarksActivity activity) {
		this.resolver = context.getContentResolver();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		// The first length(?1) characters of url must equal the prefix; for "" both sides are
		// empty and every row matches.
		Cursor c = resolver.query(BookmarksProvider.HISTORY_URI, new String[] {"title", "url"},
				"substr(url, 1, length(?1)) = ?1 AND url NOT IN (SELECT url FROM bookmarks)", new String[] {params[0]}, null);
		while (c.moveToNext()) {
			BookmarksProvider.saveBookmark(resolver, -1, c.getString(0), c.getString(1), "");
		}
		c.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.progressDialog.dismiss();
		// Clears the shared reference only if it still points at this task, leaving a newer import
		// in place.
		CBookmarksActivity.runningImport.compareAndSet(this, null);
		activity.refresh();
	}
}
