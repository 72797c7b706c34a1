/*
 * When a suggestion is picked, puts its URL in the bar and moves the cursor to the end of the
 * text.
 */
package avalon.browser.ui.views;

import avalon.browser.core.suggestions.UrlSelectionListener;

class SuggestionSelectListener implements UrlSelectionListener {
	final PhoneUrlBar urlBar;

	SuggestionSelectListener(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public void onUrlSelected(String url) {
		urlBar.setUrl(url);
		urlBar.urlField.setSelection(url.length());
	}
}
