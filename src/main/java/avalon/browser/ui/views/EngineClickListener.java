/*
 * Click listener for the engine icon; it asks the url bar it holds to show its engine chooser.
 */
package avalon.browser.ui.views;

import android.view.View;

/**
 * The engine icon opens the list of search engines.
 */
class EngineClickListener implements View.OnClickListener {
	final PhoneUrlBar urlBar;

	EngineClickListener(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public void onClick(View v) {
		urlBar.showEngines();
	}
}
