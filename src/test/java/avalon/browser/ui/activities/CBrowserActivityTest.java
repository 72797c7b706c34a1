/*
 * Robolectric tests that drive CBrowserActivity through real intents, on-screen clicks and
 * broadcasts, then check each tab WebView's last requested URL, the tab list and tab strip, the
 * default shared preferences and the bookmarks provider's history. setUp prepares the vault
 * through BrowserTestSupport before any activity starts, and tearDown resets it after every test.
 * The static helpers start, open, menu and loaded are also used by CDownloadActivityTest, so their
 * signatures and their assertions are shared between both classes.
 */
package avalon.browser.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static avalon.browser.BrowserTestSupport.column;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import avalon.browser.BrowserTestSupport;
import avalon.browser.database.DownloadDatabase;
import avalon.browser.providers.BookmarksProvider;
import avalon.browser.ui.dialogs.ActivityDialog;
import avalon.clockvault.clockvault.CDownloadsActivity;
import avalon.clockvault.clockvault.CSocialMediaActivity;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.VaultTestSupport;
import avalon.clockvault.clockvault.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class CBrowserActivityTest {
	private Context ctx;
	/**
	 * The default shared preferences, where the browser keeps the settings that the tests below
	 * write and read back.
	 */
	private SharedPreferences prefs;
	private ContentResolver cr;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		cr = ctx.getContentResolver();
		// The vault has to exist before an activity is built; the directory it returns is used
		// only by CDownloadActivityTest.
		BrowserTestSupport.setUpVault(ctx);
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this after every test, even one that failed, so one test's vault setup does
		// not carry into the next.
		BrowserTestSupport.reset();
	}

	/**
	 * Resolves the intent through the package manager first, so the test fails if the manifest
	 * stops routing the intent to CBrowserActivity. setup() takes the activity through create,
	 * start and resume. The controller is returned so callers can drive later lifecycle steps such
	 * as pause or destroy.
	 */
	static ActivityController<CBrowserActivity> start(Intent sent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0);
		assertEquals(CBrowserActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(CBrowserActivity.class, sent).setup();
	}

	static CBrowserActivity open(String url) {
		// An empty url is the value the vault's add button sends, as CDownloadsActivityTest
		// checks.
		return start(new Intent("avalon.browser.OPEN_FIRST").putExtra("url", url)).get();
	}

	/** Taps the URL bar's Menu button on screen, then the item of the menu it opens. */
	static void menu(CBrowserActivity b, int item) {
		VaultTestSupport.onScreen(b.findViewById(R.id.url_menu)).performClick();
		// The latest popup is the one opened by the click, and asserting that it is showing
		// catches a click that built no menu. performIdentifierAction returns false when the item
		// id is not in that menu.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		assertTrue(popup.getMenu().performIdentifierAction(item, 0));
	}

	static String loaded(WebView w) {
		// This is the URL that the activity passed to the WebView; no page is fetched, so
		// redirects never change it.
		return shadowOf(w).getLastLoadedUrl();
	}

	@Test
	public void opensOnTheHomePageFromTheDownloadsVault() {
		// With the tutorial flag set, the vault adds no prompt view over the add button.
		AppSettings.setTutorialShown(ctx, true);
		CDownloadsActivity vault = Robolectric.buildActivity(CDownloadsActivity.class).setup().get();
		vault.findViewById(R.id.fab).performClick();
		// Using the intent that the button really built tests the hand-off itself; its empty url
		// makes the browser load the browser_home_page string.
		Intent sent = shadowOf(vault).getNextStartedActivity();

		CBrowserActivity b = start(sent).get();
		assertEquals(1, b.tabs.size());
		assertEquals(ctx.getString(R.string.browser_home_page), loaded(b.tabs.get(0)));
		// The current tab is the WebView at index 0 of webview_container, so this shows that it is
		// the visible one.
		assertSame(b.tabs.get(0), ((ViewGroup) b.findViewById(R.id.webview_container)).getChildAt(0));
	}

	@Test
	public void opensTheTappedSocialSite() {
		CSocialMediaActivity social = Robolectric.buildActivity(CSocialMediaActivity.class).setup().get();
		GridView grid = VaultTestSupport.onScreen((GridView) social.findViewById(R.id.gv_SocialMedia));
		grid.performItemClick(null, 0, 0);
		Intent sent = shadowOf(social).getNextStartedActivity();
		String url = sent.getStringExtra("url");
		// The url is passed as the message so a failure prints it.
		assertTrue(url, url.startsWith("http"));

		assertEquals(url, loaded(start(sent).get().tabs.get(0)));
	}

	@Test
	public void urlBarLoadsUrlsAndSearchesWithTheChosenEngine() {
		CBrowserActivity b = open("");
		WebView tab = b.tabs.get(0);
		AutoCompleteTextView field = (AutoCompleteTextView) b.findViewById(R.id.url_field);

		field.setText("example.com");
		b.findViewById(R.id.url_go).performClick();
		assertEquals("http://example.com/", loaded(tab));

		field.setText("cats and dogs");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter also submits. With no engine chosen, text that is not a URL goes to Google, with
		// each space encoded as %20.
		assertEquals("https://www.google.com/search?q=cats%20and%20dogs", loaded(tab));

		b.findViewById(R.id.engine_icon).performClick();
		Dialog engines = ShadowDialog.getLatestDialog();
		// The dialog's content view holds the engine ListView as its first child, and position 2
		// is the DuckDuckGo entry.
		ListView list = (ListView) ((ViewGroup) engines.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(null, 2, 2);
		assertFalse(engines.isShowing());
		assertEquals("https://duckduckgo.com/?q=", prefs.getString("PREFERENCE_SEARCH_URL", null));

		field.setText("cats");
		b.findViewById(R.id.url_go).performClick();
		assertEquals("https://duckduckgo.com/?q=cats", loaded(tab));

		// a full URL goes as typed; the clear button empties the field
		field.setText("file:///android_asset/x.html");
		b.findViewById(R.id.url_go).performClick();
		assertEquals("file:///android_asset/x.html", loaded(tab));
		b.findViewById(R.id.url_clear).performClick();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void suggestionsComeFromHistoryAndBookmarks() {
		// Three history entries, one of which is also saved as a bookmark, so the query can show
		// ordering and removal of the duplicate.
		BookmarksProvider.updateHistory(cr, "Example", "http://example.com/");
		BookmarksProvider.updateHistory(cr, "Exam", "http://exam.org/");
		BookmarksProvider.updateHistory(cr, "Other", "http://other.net/");
		BookmarksProvider.saveBookmark(cr, -1, "Exam", "http://exam.org/", "");
		CBrowserActivity b = open("");
		AutoCompleteTextView field = (AutoCompleteTextView) b.findViewById(R.id.url_field);
		CursorAdapter adapter = (CursorAdapter) field.getAdapter();

		// bookmarks first, a bookmarked page is not repeated from history
		assertEquals(Arrays.asList("http://exam.org/", "http://example.com/"), column(adapter.getFilterQueryProvider().runQuery("exa"), "url"));

		Cursor c = adapter.getFilterQueryProvider().runQuery("other");
		// changeCursor binds the query result to the adapter, so getView below builds row 0 from
		// "other.net".
		adapter.changeCursor(c);
		c.moveToFirst();
		// convertToString yields the url column, which is the text that the field takes when a
		// suggestion is picked.
		assertEquals("http://other.net/", adapter.convertToString(c).toString());
		View row = adapter.getView(0, null, new LinearLayout(b));
		// The row's insert button copies the suggestion into the field and puts the cursor at its
		// end, as the selection check shows.
		row.findViewById(R.id.suggestion_insert).performClick();
		assertEquals("http://other.net/", field.getText().toString());
		assertEquals(field.length(), field.getSelectionStart());
	}

	@Test
	public void tabsOpenSwitchAndClose() {
		CBrowserActivity b = open("http://127.0.0.1/a");
		menu(b, R.id.menu_new_tab);
		assertEquals(2, b.tabs.size());
		// The new tab is added at index 1 and becomes current.
		assertEquals(1, b.current);

		// The scroller's only child is the strip, which holds one view per tab in tab order.
		LinearLayout strip = (LinearLayout) b.tabsScroller.getChildAt(0);
		assertEquals(2, strip.getChildCount());
		strip.getChildAt(0).findViewById(R.id.titlebar).performClick();
		assertEquals(0, b.current);
		assertSame(b.tabs.get(0), ((ViewGroup) b.findViewById(R.id.webview_container)).getChildAt(0));
		// Switching tabs also puts the chosen tab's URL back in the URL bar.
		assertEquals("http://127.0.0.1/a", ((AutoCompleteTextView) b.findViewById(R.id.url_field)).getText().toString());

		WebView second = b.tabs.get(1);
		strip.getChildAt(1).findViewById(R.id.closetab).performClick();
		// Letting the main looper run tasks due within the next second makes sure that work the
		// close posts or delays has finished before the checks.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, b.tabs.size());
		// The closed tab's WebView is destroyed, not just detached.
		assertTrue(shadowOf(second).wasDestroyCalled());
		assertEquals(1, ((LinearLayout) b.tabsScroller.getChildAt(0)).getChildCount());

		// closing the last tab leaves the browser
		((LinearLayout) b.tabsScroller.getChildAt(0)).getChildAt(0).findViewById(R.id.closetab).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(b.isFinishing());
	}

	private static void answer(int button, boolean remember) {
		// The restore question is an ActivityDialog with a remember checkbox; it is ticked or
		// cleared before the button is pressed, and any answer must close the dialog.
		ActivityDialog dialog = (ActivityDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.dialog_remember)).setChecked(remember);
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lastTabsAreRestoredAlwaysOrNever() {
		// A saved tab set is what makes the browser ask whether to restore tabs when it opens.
		prefs.edit().putStringSet(CBrowserActivity.SAVED_TABS, new HashSet<>(Arrays.asList("http://127.0.0.1/x"))).commit();
		// "no" restores nothing, and is remembered only with the box ticked
		CBrowserActivity b = open("");
		answer(R.id.btn_no, false);
		assertNull(prefs.getString("PREFERENCE_RESTORE_TABS", null));
		assertEquals(1, b.tabs.size());
		Dialog asked = ShadowDialog.getLatestDialog();
		open("");
		// A different dialog proves the second open asked again, because a "no" given without
		// remember is not stored.
		assertNotSame(asked, ShadowDialog.getLatestDialog());
		answer(R.id.btn_no, true);
		assertEquals("NEVER", prefs.getString("PREFERENCE_RESTORE_TABS", null));
		asked = ShadowDialog.getLatestDialog();
		assertEquals(1, open("").tabs.size());
		// With NEVER stored, opening shows no new dialog and restores nothing.
		assertSame(asked, ShadowDialog.getLatestDialog());

		prefs.edit().remove("PREFERENCE_RESTORE_TABS").commit();
		// The preference is removed so the next open asks again; this open also passes its own url
		// y.
		ActivityController<CBrowserActivity> first = start(new Intent("avalon.browser.OPEN_FIRST").putExtra("url", "http://127.0.0.1/y"));
		answer(R.id.btn_yes, true);
		assertEquals("ALWAYS", prefs.getString("PREFERENCE_RESTORE_TABS", null));
		// The restored x is added after the intent's own tab, so it sits at index 1.
		assertEquals("http://127.0.0.1/x", loaded(first.get().tabs.get(1)));

		// the tabs open at the end are the ones offered next time, now without asking
		first.pause().stop().destroy();
		// Destroying the activity saves the URLs of all open tabs in place of the earlier set.
		assertEquals(new HashSet<>(Arrays.asList("http://127.0.0.1/x", "http://127.0.0.1/y")), prefs.getStringSet(CBrowserActivity.SAVED_TABS, null));
		asked = ShadowDialog.getLatestDialog();
		// With ALWAYS stored, x and y are restored without a dialog, next to the new z, which
		// makes 3 tabs.
		assertEquals(3, open("http://127.0.0.1/z").tabs.size());
		assertSame(asked, ShadowDialog.getLatestDialog());
	}

	@Test
	public void dataResetAndPreferenceChangesReachTheBrowser() {
		CBrowserActivity b = open("http://127.0.0.1/a");
		DownloadDatabase.getInstance(ctx).addDownload(7, "f.zip", "/x/f.zip", "http://127.0.0.1/f.zip");
		BookmarksProvider.updateHistory(cr, "A", "http://127.0.0.1/a");
		// The reset broadcast is delivered on the main looper, so it has to be idled before
		// checking the results.
		ctx.sendBroadcast(new Intent(CBrowserActivity.ACTION_RESET_DATA));
		shadowOf(getMainLooper()).idle();
		assertTrue(DownloadDatabase.getInstance(ctx).getAllDownloads().isEmpty());
		// Both the download records and the browser history are emptied.
		assertEquals(0, column(cr.query(BookmarksProvider.HISTORY_URI, null, null, null, null), "url").size());

		assertTrue(b.tabs.get(0).getSettings().getJavaScriptEnabled());
		prefs.edit().putBoolean("PREFERENCE_ENABLE_JAVASCRIPT", false).commit();
		// Turning the preference off reaches the open tab right after the commit, without
		// reopening it.
		assertFalse(b.tabs.get(0).getSettings().getJavaScriptEnabled());

		// a new history size clears the truncation time, so the next page drops older visits
		prefs.edit().putLong("TECHNICAL_PREFERENCE_LAST_HISTORY_TRUNCATION", System.currentTimeMillis()).commit();
		ContentValues old = new ContentValues();
		old.put("url", "http://127.0.0.1/old");
		// A visit from 3 days ago: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, with the L suffix
		// keeping the product a long.
		old.put("visited", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
		cr.insert(BookmarksProvider.HISTORY_URI, old);
		prefs.edit().putInt("PREFERENCE_HISTORY_SIZE", 2).commit();
		// The -1 shows that changing the size cleared the stored truncation time.
		assertEquals(-1, prefs.getLong("TECHNICAL_PREFERENCE_LAST_HISTORY_TRUNCATION", 0));
		WebView tab = b.tabs.get(0);
		// Calling onPageFinished directly stands in for a page load ending, which is what records
		// history and applies the new limit.
		shadowOf(tab).getWebViewClient().onPageFinished(tab, "http://127.0.0.1/c");
		assertEquals(Arrays.asList("http://127.0.0.1/c"), column(cr.query(BookmarksProvider.HISTORY_URI, null, null, null, null), "url"));
		// Finishing a page also writes its URL into the URL bar.
		assertEquals("http://127.0.0.1/c", ((AutoCompleteTextView) b.findViewById(R.id.url_field)).getText().toString());
	}
}
