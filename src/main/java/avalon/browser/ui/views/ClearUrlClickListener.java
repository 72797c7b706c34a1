package avalon.browser.ui.views;

import android.view.View;

/**
 * Passes every click to urlBar.handleClick and ignores which view was tapped.
 */
class ClearUrlClickListener implements View.OnClickListener {
	final PhoneUrlBar urlBar;

	ClearUrlClickListener(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public void onClick(View v) {
		urlBar.handleClick();
	}
}
