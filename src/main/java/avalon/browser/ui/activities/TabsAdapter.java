/*
 * Feeds the tabs scroller from the activity's open WebViews. It reports their count and builds a
 * fresh TabView card for each, with its title, favicon and selection state, and gives each card a
 * TabClickListener holding the card's index.
 */
package avalon.browser.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import avalon.browser.ui.views.TabView;

/**
 * One TabView per open tab of the browser; the current one is shown selected.
 */
class TabsAdapter extends BaseAdapter {
	final CBrowserActivity activity;

	TabsAdapter(final CBrowserActivity activityArg) {
		activity = activityArg;
	}

	@Override
	public int getCount() {
		return activity.tabs.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.tabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The index doubles as the id, so ids shift when a tab before it closes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebView webView = activity.tabs.get(position);
		// convertView is ignored; every call builds a new card.
		TabView tab = new TabView(activity);
		// A page with no title yet shows its url instead.
		tab.setTitle(webView.getTitle() != null ? webView.getTitle() : webView.getUrl());
		tab.setFavicon(webView.getFavicon());
		tab.setSelected(position == activity.current);
		tab.setOnClickListener(new TabClickListener(activity, tab, position));
		return tab;
	}
}
