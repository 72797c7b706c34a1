/*
 * Lists bookmarks through a SimpleCursorAdapter over BOOKMARKS_URI and queries again in refresh:
 * on resume, after any of its list dialogs is dismissed, and when HistoryImportTask ends. The
 * stored sort index picks an ORDER BY from SORT_ORDERS. Menu items open list dialogs whose click
 * listeners sort, import or clear; runningImport and the public progressDialog are shared with the
 * import task.
 */
package avalon.browser.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import avalon.browser.providers.BookmarksProvider;
import avalon.browser.tasks.HistoryImportTask;
import avalon.clockvault.clockvault.R;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The bookmarks, sorted by PREFERENCE_BOOKMARKS_SORT_MODE. A tap opens one, a long tap edits it; the menu sorts,
 * imports history and clears.
 */
public class CBookmarksActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {
	/** The import running in this process, if any. */
	public static final AtomicReference<HistoryImportTask> runningImport = new AtomicReference<>();
	/**
	 * Index 0 sorts by title ignoring case, 1 by url, 2 newest first; a stored mode outside 0 to 2
	 * makes refresh throw.
	 */
	private static final String[] SORT_ORDERS = {"title COLLATE NOCASE", "url", "created DESC"};

	HistoryImportTask importTask;
	/**
	 * Public because HistoryImportTask dismisses it when done.
	 */
	public ProgressDialog progressDialog;
	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_bookmarks);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// simple_list_item_2 shows title over url. The cursor comes later in refresh, and flag 0
		// registers no content observer, so the list changes only when refresh swaps the cursor.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] {"title", "url"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
		ListView list = (ListView) findViewById(R.id.bookmarks_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new BookmarkOpenClickListener(this));
		list.setOnItemLongClickListener(new BookmarkEditLongClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		int mode = PreferenceManager.getDefaultSharedPreferences(this).getInt("PREFERENCE_BOOKMARKS_SORT_MODE", 0);
		// A null projection returns every column, including the folder the edit listener reads;
		// changeCursor closes the previous cursor.
		adapter.changeCursor(getContentResolver().query(BookmarksProvider.BOOKMARKS_URI, null, null, null, SORT_ORDERS[mode]));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.c_bookmarks_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_sort) {
			showList(R.string.BookmarksSort, getResources().getStringArray(R.array.bookmarks_sort_modes), new BookmarksSortClickListener(this));
		} else if (id == R.id.menu_import) {
			// "" imports the whole history, a url only its own entry.
			Cursor c = getContentResolver().query(BookmarksProvider.HISTORY_URI, new String[] {"url"}, null, null, "visited DESC");
			// One extra slot for index 0, so with three history rows both arrays hold four and a
			// chosen index maps straight into urls.
			String[] urls = new String[c.getCount() + 1];
			String[] labels = new String[urls.length];
			urls[0] = "";
			labels[0] = getString(R.string.BookmarksImportAll);
			for (int i = 1; c.moveToNext(); i++) {
				// The url is also its label.
				urls[i] = labels[i] = c.getString(0);
			}
			c.close();
			showList(R.string.HistoryBookmarksImportTitle, labels, new BookmarksImportClickListener(this, urls));
		} else if (id == R.id.menu_clear) {
			showList(R.string.BookmarksClear, getResources().getStringArray(R.array.bookmarks_clear_choices), new BookmarksClearClickListener(this));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void showList(int titleId, String[] items, DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(titleId).setItems(items, listener).create();
		// Every list dialog reports its dismissal here, so refresh runs after any choice or
		// cancel.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/** After sorting or clearing, the list is read again. */
	@Override
	public void onDismiss(DialogInterface dialog) {
		refresh();
	}
}
