package avalon.browser.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import avalon.browser.providers.BookmarksProvider;
import avalon.browser.ui.activities.CBookmarksActivity;
import avalon.clockvault.clockvault.R;

/**
 * Makes bookmarks of the history entries whose url starts with the given text ("" for all) and
 * are not bookmarked yet.
 */
public class HistoryImportTask extends AsyncTask<String, Integer, Integer> {
	private final ContentResolver resolver;
	private final Context context;
	private final CBookmarksActivity activity;

	public HistoryImportTask(Context context, CBookmarksActivity activity) {
		this.context = context;
		this.resolver = context.getContentResolver();
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Cursor c = resolver.query(BookmarksProvider.HISTORY_URI, new String[] {"title", "url"},
				"substr(url, 1, length(?1)) = ?1 AND url NOT IN (SELECT url FROM bookmarks)", new String[] {params[0]}, null);
		int count = 0;
		while (c.moveToNext()) {
			BookmarksProvider.saveBookmark(resolver, -1, c.getString(0), c.getString(1), "");
			publishProgress(++count);
		}
		c.close();
		return count;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		activity.progressDialog.setMessage(context.getString(R.string.HistoryBookmarksImportProgress, values[0]));
	}

	@Override
	protected void onPostExecute(Integer result) {
		activity.progressDialog.dismiss();
		CBookmarksActivity.runningImport.compareAndSet(this, null);
		activity.refresh();
	}
}
