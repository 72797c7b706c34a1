/*
 * Handles a pick in the search-engine dialog. It closes the dialog and saves the chosen engine
 * string and its index in the URL bar's own preferences. It also writes the string into the
 * default shared preferences under a custom-engine label, tells the callback, and swaps the bar's
 * engine icon.
 */
package avalon.browser.ui.views;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import avalon.browser.ui.components.SearchEngineCallback;

class SearchEngineItemListener implements AdapterView.OnItemClickListener {
	final PhoneUrlBar urlBar;
	private final Dialog dialog;
	private final String[] engines;
	private final SearchEngineCallback callback;

	SearchEngineItemListener(PhoneUrlBar urlBar, Dialog dialog,
			String[] engines, SearchEngineCallback callback) {
		this.urlBar = urlBar;
		this.dialog = dialog;
		this.engines = engines;
		this.callback = callback;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dialog.dismiss();
		SharedPreferences.Editor edit = urlBar.prefs.edit();
		// position indexes both engines and, further down, engineIcons, so the two arrays must
		// line up with the dialog's list order.
		edit.putString("searchString", engines[position]);
		edit.putInt("enginePos", position);
		edit.commit();

		SharedPreferences.Editor defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
				urlBar.getContext()).edit();
		defaultPrefs.putString("PREFERENCE_SEARCH_URL",
				engines[position]);
		defaultPrefs.putString(
				"PREFERENCE_SEARCH_URL_NAME", "Custom search engine");
		defaultPrefs.commit();
		callback.onEngineSelected(position);
		dialog.dismiss();

		urlBar.engineIcon.setImageResource(urlBar.engineIcons[position]);
	}
}
