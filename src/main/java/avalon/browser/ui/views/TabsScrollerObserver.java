package avalon.browser.ui.views;

import android.database.DataSetObserver;

/**
 * Rebuilds the scroller's tabs whenever the adapter's data changes; invalidation only passes
 * through to the base class.
 */
class TabsScrollerObserver extends DataSetObserver {
	final TabsScroller scroller;

	TabsScrollerObserver(TabsScroller scroller) {
		this.scroller = scroller;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		scroller.refreshTabs();
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
	}
}
