/*
 * Each tab card gets its own listener, built with the card's index at the moment the adapter made
 * the card's view.
 */
package avalon.browser.ui.activities;

import android.view.View;

import avalon.browser.ui.views.TabView;

/**
 * A tap on a tab card: its close button closes the tab, anywhere else selects it.
 */
class TabClickListener implements View.OnClickListener {

	final CBrowserActivity activity;
	private final TabView tab;
	/**
	 * Fixed at construction; it is not updated if tabs before this one close.
	 */
	private final int position;

	TabClickListener(final CBrowserActivity activityArg, final TabView tabArg, final int positionArg) {
		activity = activityArg;
		tab = tabArg;
		position = positionArg;
	}

	@Override
	public void onClick(final View v) {
		if (tab.isCloseButton(v)) {
			activity.tabsScroller.animateOut(position);
		} else {
			activity.selectTab(position);
		}
	}
}
