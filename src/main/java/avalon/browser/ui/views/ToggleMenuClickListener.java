package avalon.browser.ui.views;

import android.view.View;

/**
 * Sends the menu-button click to urlBar.toggleMenu and ignores the view argument.
 */
class ToggleMenuClickListener implements View.OnClickListener {
	final PhoneUrlBar urlBar;

	ToggleMenuClickListener(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public void onClick(View v) {
		urlBar.toggleMenu();
	}
}
