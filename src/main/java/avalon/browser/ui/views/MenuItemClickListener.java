/*
 * Hands a popup menu item to the activity's onOptionsItemSelected and returns that result, which
 * tells the popup whether the click was consumed.
 */
package avalon.browser.ui.views;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Hands an item of the menu-button's popup to the activity, as its options menu would.
 */
class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	final Activity activity;

	MenuItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return activity.onOptionsItemSelected(item);
	}
}
