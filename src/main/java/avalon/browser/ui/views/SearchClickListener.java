package avalon.browser.ui.views;

import android.view.View;

/**
 * Routes the search-button click to urlBar.submit and ignores the view argument.
 */
class SearchClickListener implements View.OnClickListener {
	final PhoneUrlBar urlBar;

	SearchClickListener(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public void onClick(View v) {
		urlBar.submit();
	}
}
