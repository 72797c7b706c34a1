/*
 * Implemented by CBrowserActivity, which loads the given URL in its current tab.
 */
package avalon.browser.core.suggestions;

/**
 * Receives a URL the user picked.
 */
public interface UrlSelectionListener {
	void onUrlSelected(String url);
}
