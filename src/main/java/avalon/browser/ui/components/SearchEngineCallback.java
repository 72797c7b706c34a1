/*
 * Callback that receives the index of the engine picked from the engine list.
 */
package avalon.browser.ui.components;

/**
 * Told which search engine the user picked in the URL bar.
 */
public interface SearchEngineCallback {
	void onEngineSelected(int position);
}
