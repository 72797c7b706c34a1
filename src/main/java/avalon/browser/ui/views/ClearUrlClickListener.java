package avalon.browser.ui.views;

import android.view.View;

/**
 * Passes every click to urlBar.clearUrl and ignores which view was tapped.
 */
class ClearUrlClickListener implements View.OnClickListener {
	final PhoneUrlBar urlBar;

	ClearUrlClickListener(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public void onClick(View v) {
		urlBar.clearUrl();
	}
}
