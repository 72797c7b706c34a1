/*
 * WebViewClient given to each tab; its only override passes page-finished events to
 * CBrowserActivity.onPageFinished, which updates the url bar and history.
 */
package avalon.browser.ui.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the tab and tells the browser when a page has loaded.
 */
class BrowserWebViewClient extends WebViewClient {

	final CBrowserActivity activity;

	BrowserWebViewClient(final CBrowserActivity activityArg) {
		activity = activityArg;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.onPageFinished(view, url);
	}
}
