/*
 * Hosts the browser: a list of WebView tabs of which only the one at current sits in the
 * container, a PhoneUrlBar whose submissions load into the current tab, and a TabsScroller fed by
 * TabsAdapter. onCreate opens a first tab and offers saved tabs according to
 * PREFERENCE_RESTORE_TABS; onDestroy saves the open urls. Each finished page updates the bar and
 * history and trims old visits. Downloads the tabs start are tracked in BrowserDataManager, and
 * handleIntent writes their final status and shows a toast.
 */
package avalon.browser.ui.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import avalon.browser.core.suggestions.UrlSelectionListener;
import avalon.browser.data.BrowserDataManager;
import avalon.browser.database.DownloadDatabase;
import avalon.browser.model.DownloadRecord;
import avalon.browser.providers.BookmarksProvider;
import avalon.browser.ui.dialogs.ActivityDialog;
import avalon.browser.ui.views.PhoneUrlBar;
import avalon.browser.ui.views.TabsScroller;
import avalon.clockvault.clockvault.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The private browser: one WebView per tab, opened by the action avalon.browser.OPEN_FIRST with
 * the extra "url" (empty for the home page).
 */
public class CBrowserActivity extends AppCompatActivity implements UrlSelectionListener, TabsScroller.Listener {
	/** Broadcast that empties the browser's downloads and history. */
	public static final String ACTION_RESET_DATA = "avalon.browser.RESET_DATA";
	/**
	 * Key of the url set written in onDestroy and offered for restore in onCreate.
	 */
	static final String SAVED_TABS = "TECHNICAL_PREFERENCE_SAVED_TABS";

	/**
	 * Tabs in display order; current indexes this list and must stay within it while it is
	 * non-empty.
	 */
	final ArrayList<WebView> tabs = new ArrayList<>();
	int current;
	SettingsManager settingsManager;
	PhoneUrlBar urlBar;
	TabsScroller tabsScroller;
	private TabsAdapter tabsAdapter;
	private FrameLayout container;
	private SharedPreferences prefs;
	private final BroadcastReceiver browserReceiver = new BrowserReceiver(this);
	/**
	 * Registered from onCreate to onDestroy, unlike browserReceiver.
	 */
	private final BroadcastReceiver dataResetReceiver = new DataResetReceiver(this);
	private final PreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_browser);
		// Gives BrowserDataManager its context before any tab can start a download.
		BrowserDataManager.getInstance().init(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Built before the first addTab, which applies these settings to every new WebView.
		settingsManager = new SettingsManager(this);
		container = (FrameLayout) findViewById(R.id.webview_container);
		urlBar = (PhoneUrlBar) findViewById(R.id.url_bar);
		urlBar.setGoListener(this);
		// Must exist before the first addTab, since selectTab notifies it.
		tabsAdapter = new TabsAdapter(this);
		tabsScroller = (TabsScroller) findViewById(R.id.tabs_scroller);
		tabsScroller.setAdapter(tabsAdapter, this);

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdLoadedListener(this, adView));
		adView.loadAd(new AdRequest.Builder().build());

		registerReceiver(dataResetReceiver, new IntentFilter(ACTION_RESET_DATA));
		prefs.registerOnSharedPreferenceChangeListener(preferenceListener);

		String url = getIntent().getStringExtra("url");
		// A missing or empty url extra opens the home page.
		addTab(url == null || url.length() == 0 ? getString(R.string.browser_home_page) : url);

		// The restore offer comes after the first tab, so restored tabs are appended behind it; a
		// set keeps no order, so they may come back in any order.
		Set<String> saved = prefs.getStringSet(SAVED_TABS, null);
		if (saved != null && !saved.isEmpty()) {
			// "ALWAYS" restores without asking and "NEVER" skips; any other value, the unset ""
			// included, shows the dialog.
			String mode = prefs.getString("PREFERENCE_RESTORE_TABS", "");
			if ("ALWAYS".equals(mode)) {
				restoreTabs(saved);
			} else if (!"NEVER".equals(mode)) {
				ActivityDialog dialog = new ActivityDialog(this, R.string.RestoreTabsTitle, R.string.RestoreTabsMessage);
				dialog.findViewById(R.id.btn_yes).setOnClickListener(new RestoreTabsAlwaysClickListener(this, dialog, prefs, saved));
				dialog.findViewById(R.id.btn_no).setOnClickListener(new RestoreTabsNeverClickListener(this, dialog, prefs));
				dialog.show();
			}
		}
	}

	/** A bookmark tapped in the list comes back here and loads in the current tab. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onUrlSelected(intent.getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		// Paired with the unregister in onPause, so browserReceiver is registered only while the
		// activity is resumed.
		super.onResume();
		// While the download list is in front, it handles the completions itself.
		registerReceiver(browserReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(browserReceiver);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dataResetReceiver);
		prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		// A set keeps one entry per url, so two tabs on one page come back as one; tabs with a
		// null url are left out.
		Set<String> urls = new HashSet<>();
		for (WebView webView : tabs) {
			if (webView.getUrl() != null) {
				urls.add(webView.getUrl());
			}
			webView.destroy();
		}
		// commit writes before returning, so the set is stored before the activity is gone.
		prefs.edit().putStringSet(SAVED_TABS, urls).commit();
		super.onDestroy();
	}

	/**
	 * Each new tab gets its own client, download listener and the current settings, goes at the
	 * end and becomes current.
	 */
	void addTab(String url) {
		WebView webView = new WebView(this);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setDownloadListener(new BrowserDownloadListener(this));
		settingsManager.apply(prefs, webView);
		webView.loadUrl(url);
		tabs.add(webView);
		selectTab(tabs.size() - 1);
	}

	void selectTab(int position) {
		current = position;
		// Only the selected WebView is attached to the container at any time.
		container.removeAllViews();
		container.addView(tabs.get(position));
		urlBar.setUrl(tabs.get(position).getUrl());
		tabsAdapter.notifyDataSetChanged();
	}

	void restoreTabs(Set tabs) {
		for (Object url : tabs) {
			addTab((String) url);
		}
	}

	/** The close animation of a tab ended: the tab goes; closing the last one leaves the browser. */
	@Override
	public void onAnimationFinished(int position) {
		tabs.remove(position).destroy();
		if (tabs.isEmpty()) {
			finish();
			return;
		}
		// Tabs A, B, C with current 1: closing A (0) moves current to 0, still B; closing C leaves
		// 1; closing B gives C at 1. If current was the last index, as when closing C with current
		// 2, it steps back to 1.
		if (position < current || current == tabs.size()) {
			current--;
		}
		selectTab(current);
	}

	/** Loads what the URL bar submitted in the current tab. */
	@Override
	public void onUrlSelected(String url) {
		// The bar shows the requested url at once, before the page finishes.
		tabs.get(current).loadUrl(url);
		urlBar.setUrl(url);
	}

	void onPageFinished(WebView view, String url) {
		// Background tabs finishing a load don't overwrite the bar.
		if (view == tabs.get(current)) {
			urlBar.setUrl(url);
		}
		// Every finished page in any tab is recorded in history.
		BookmarksProvider.updateHistory(getContentResolver(), view.getTitle(), url);
		// At most once a day, or at once after the history size changed (-1), old visits go.
		long now = System.currentTimeMillis();
		// With no stored time, -1 makes the difference now + 1, far beyond one day (86,400,000
		// ms), so the first finished page trims.
		if (now - prefs.getLong("TECHNICAL_PREFERENCE_LAST_HISTORY_TRUNCATION", -1) > 24L * 60 * 60 * 1000) {
			// Keeps 90 days of visits unless PREFERENCE_HISTORY_SIZE says otherwise.
			BookmarksProvider.truncateHistory(getContentResolver(), prefs.getInt("PREFERENCE_HISTORY_SIZE", 90));
			prefs.edit().putLong("TECHNICAL_PREFERENCE_LAST_HISTORY_TRUNCATION", now).commit();
		}
		tabsAdapter.notifyDataSetChanged();
	}

	/** A download the browser started has ended while the browser is in front. */
	void handleIntent(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadRecord record = BrowserDataManager.getInstance().findDownload(id);
		// An id with no record in BrowserDataManager is ignored.
		if (record == null) {
			return;
		}
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
		// If DownloadManager has no row for the id, nothing is written and the record stays
		// listed.
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Only success or failure ends tracking; any other status leaves the record and its
			// "In Progress" row as they are.
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				DownloadDatabase.getInstance(context).updateStatus((int) id, "Completed");
				Toast.makeText(context, String.format(getString(R.string.DownloadComplete), record.getTitle()), Toast.LENGTH_SHORT).show();
				BrowserDataManager.getInstance().getActiveDownloads().remove(record);
			} else if (status == DownloadManager.STATUS_FAILED) {
				DownloadDatabase.getInstance(context).updateStatus((int) id, "Failed");
				int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
				// File, missing-device and space errors show the disk message, unhandled HTTP
				// codes and HTTP data errors the HTTP one, too many redirects the redirection one,
				// and any other reason the unknown one.
				int message = reason == DownloadManager.ERROR_FILE_ERROR || reason == DownloadManager.ERROR_DEVICE_NOT_FOUND
						|| reason == DownloadManager.ERROR_INSUFFICIENT_SPACE ? R.string.DownloadErrorDisk
						: reason == DownloadManager.ERROR_UNHANDLED_HTTP_CODE || reason == DownloadManager.ERROR_HTTP_DATA_ERROR ? R.string.DownloadErrorHttp
						: reason == DownloadManager.ERROR_TOO_MANY_REDIRECTS ? R.string.DownloadErrorRedirection : R.string.DownloadErrorUnknown;
				Toast.makeText(context, String.format(getString(R.string.DownloadFailedWithErrorMessage), getString(message)), Toast.LENGTH_SHORT).show();
				BrowserDataManager.getInstance().getActiveDownloads().remove(record);
			}
		}
		cursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.c_browser_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_new_tab) {
			// A new tab opens the home page and becomes current.
			addTab(getString(R.string.browser_home_page));
		} else if (id == R.id.menu_add_bookmark) {
			startActivity(new Intent(this, CEditBookmarkActivity.class)
					.putExtra("title", tabs.get(current).getTitle()).putExtra("url", tabs.get(current).getUrl()));
		} else if (id == R.id.menu_bookmarks) {
			startActivity(new Intent(this, CBookmarksActivity.class));
		} else if (id == R.id.menu_downloads) {
			startActivity(new Intent(this, CDownloadActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
