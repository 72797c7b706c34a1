/*
 * Robolectric tests of the bookmark screens against BookmarksProvider. The first test adds a
 * bookmark from the browser into a new folder, then edits it and opens it. The second imports
 * history, sorts the list and clears the tables. Each test starts with a fresh vault folder and
 * ends with BrowserTestSupport.reset. Results are checked through the provider's content URIs as
 * well as the on-screen list.
 */
package avalon.browser.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static avalon.browser.BrowserTestSupport.column;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import avalon.browser.BrowserTestSupport;
import avalon.browser.providers.BookmarksProvider;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.VaultTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CBookmarksActivityTest {
	private Context ctx;
	private ContentResolver cr;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		cr = ctx.getContentResolver();
		BrowserTestSupport.setUpVault(ctx);
		// Runs AsyncTasks inline on the calling thread, so an import has finished by the time the
		// menu click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		BrowserTestSupport.reset();
	}

	private List<String> bookmarks(String name) {
		// Sorted by _id, so rows come back in insertion order.
		return column(cr.query(BookmarksProvider.BOOKMARKS_URI, null, null, null, "_id"), name);
	}

	private void visit(String title, String url, long time) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("visited", time);
		cr.insert(BookmarksProvider.HISTORY_URI, values);
	}

	private int historyCount() {
		return column(cr.query(BookmarksProvider.HISTORY_URI, null, null, null, null), "url").size();
	}

	/**
	 * Reads the url of every row the list adapter holds, in display order, without needing the
	 * rows to be laid out.
	 */
	private static List<String> shownUrls(CBookmarksActivity a) {
		ListView list = (ListView) a.findViewById(R.id.bookmarks_list);
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			urls.add(c.getString(c.getColumnIndex("url")));
		}
		return urls;
	}

	private static void choose(CBookmarksActivity a, int menuId, int item) {
		shadowOf(a).clickMenuItem(menuId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		// Idling the main looper runs the work the dialog click posted before the test reads the
		// list.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void addABookmarkIntoANewFolderThenEditIt() {
		ActivityController<CBrowserActivity> browser = CBrowserActivityTest.start(
				new Intent("avalon.browser.OPEN_FIRST").putExtra("url", "http://127.0.0.1/page"));
		CBrowserActivity b = browser.get();
		CBrowserActivityTest.menu(b, R.id.menu_add_bookmark);
		// The edit screen is built from the intent the browser started, so it receives the page
		// url.
		CEditBookmarkActivity e = Robolectric.buildActivity(CEditBookmarkActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		assertEquals("http://127.0.0.1/page", ((EditText) e.findViewById(R.id.bookmark_url)).getText().toString());
		((EditText) e.findViewById(R.id.bookmark_title)).setText("Page");
		assertEquals(View.GONE, e.newFolderField.getVisibility());

		((Spinner) e.findViewById(R.id.bookmark_folder)).setSelection(0);
		// Once the looper runs the selection callback, spinner position 0 must have revealed
		// newFolderField for the folder name.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, e.newFolderField.getVisibility());
		// a new folder needs a name
		e.findViewById(R.id.btn_save).performClick();
		assertFalse(e.isFinishing());
		assertTrue(bookmarks("url").isEmpty());

		e.newFolderField.setText("Work");
		e.findViewById(R.id.btn_save).performClick();
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals(Arrays.asList("Work"), bookmarks("folder"));

		// a long tap on the bookmarks screen edits it, in its folder
		CBrowserActivityTest.menu(b, R.id.menu_bookmarks);
		CBookmarksActivity a = Robolectric.buildActivity(CBookmarksActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.bookmarks_list);
		// A long tap on row 0, the only bookmark, must start the edit screen for it; the position
		// and the item id are passed as a real tap would pass them.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
		e = Robolectric.buildActivity(CEditBookmarkActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Work", ((Spinner) e.findViewById(R.id.bookmark_folder)).getSelectedItem());
		((EditText) e.findViewById(R.id.bookmark_title)).setText("New");
		e.findViewById(R.id.btn_save).performClick();
		assertEquals(Arrays.asList("New"), bookmarks("title"));
		assertEquals(Arrays.asList("Work"), bookmarks("folder"));

		// a tap opens the bookmark in the browser's current tab
		b.onUrlSelected("http://127.0.0.1/elsewhere");
		// The tab was just moved to another url, so only the tap can bring the bookmark's url
		// back; the list is put on screen first because the click uses its first child view.
		VaultTestSupport.onScreen(list);
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(CBrowserActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Delivering the intent to the running browser, as CLEAR_TOP would, must load the bookmark
		// into the current tab.
		browser.newIntent(opened);
		assertEquals("http://127.0.0.1/page", CBrowserActivityTest.loaded(b.tabs.get(b.current)));

		// Built with no intent, the edit screen's cancel button must report RESULT_CANCELED.
		e = Robolectric.buildActivity(CEditBookmarkActivity.class).setup().get();
		e.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
	}

	@Test
	public void sortImportHistoryAndClear() {
		// Visit times 1000, 3000 and 2000 make the visit order differ from the insertion order.
		visit("Zeta", "http://127.0.0.1/a", 1000);
		visit("Alpha", "http://127.0.0.1/c", 3000);
		visit("Mid", "http://localhost/b", 2000);
		CBookmarksActivity a = Robolectric.buildActivity(CBookmarksActivity.class).setup().get();

		// the first entry imports only what is not bookmarked yet; a single url imports itself
		choose(a, R.id.menu_import, 3);
		assertEquals(Arrays.asList("http://127.0.0.1/a"), shownUrls(a));
		// The import slot must be empty again and the progress dialog hidden once the inline
		// import has ended.
		assertNull(CBookmarksActivity.runningImport.get());
		assertFalse(a.progressDialog.isShowing());
		choose(a, R.id.menu_import, 0);
		// Only c and b are new here, so the total is three rows, not four, and a is not
		// duplicated.
		assertEquals(3, bookmarks("url").size());
		assertNull(CBookmarksActivity.runningImport.get());
		assertEquals(Arrays.asList("http://127.0.0.1/c", "http://localhost/b", "http://127.0.0.1/a"), shownUrls(a));

		choose(a, R.id.menu_sort, 1);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("PREFERENCE_BOOKMARKS_SORT_MODE", 0));
		// The expected order a, c, b is the urls in ascending text order, since "127" begins with
		// '1', which sorts before the 'l' of localhost.
		assertEquals(Arrays.asList("http://127.0.0.1/a", "http://127.0.0.1/c", "http://localhost/b"), shownUrls(a));

		// Entry 0 clears history only: the three bookmarks stay and the history count drops to 0.
		choose(a, R.id.menu_clear, 0);
		assertEquals(3, shownUrls(a).size());
		assertEquals(0, historyCount());
		// Entry 1 then clears the bookmarks, leaving the list empty.
		choose(a, R.id.menu_clear, 1);
		assertTrue(shownUrls(a).isEmpty());

		// A new history row and a new bookmark give entry 2 something to remove in each table, and
		// it must empty both.
		BookmarksProvider.updateHistory(cr, "H", "http://127.0.0.1/h");
		BookmarksProvider.saveBookmark(cr, -1, "B", "http://127.0.0.1/b", "");
		choose(a, R.id.menu_clear, 2);
		assertTrue(bookmarks("url").isEmpty());
		assertEquals(0, historyCount());
	}
}
