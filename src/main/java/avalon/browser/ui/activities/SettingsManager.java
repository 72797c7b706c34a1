/*
 * Pushes the JavaScript preference onto every open tab's WebView whenever any preference changes;
 * apply also serves a single WebView.
 */
package avalon.browser.ui.activities;

import android.content.SharedPreferences;
import android.webkit.WebView;

/**
 * Applies the browser settings of the default preferences to the tabs' WebViews.
 */
class SettingsManager {
	final CBrowserActivity activity;

	SettingsManager(final CBrowserActivity activityArg) {
		activity = activityArg;
	}

	/**
	 * The key is ignored: every setting is reapplied to each WebView in activity.tabs.
	 */
	void onPreferenceChanged(SharedPreferences prefs, String key) {
		for (WebView webView : activity.tabs) {
			apply(prefs, webView);
		}
	}

	void apply(SharedPreferences prefs, WebView webView) {
		webView.getSettings().setJavaScriptEnabled(prefs.getBoolean("PREFERENCE_ENABLE_JAVASCRIPT", true));
	}
}
