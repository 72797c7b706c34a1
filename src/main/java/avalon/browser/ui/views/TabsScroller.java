/*
 * Horizontal scroll view holding one LinearLayout strip that is rebuilt from the adapter.
 * setAdapter stores the adapter and listener, registers TabsScrollerObserver so data changes
 * rebuild the strip, and fills it once. animateOut slides a card up by its own height and hands
 * the position, plus the index before it to scroll to, to TabsScrollerAnimationListener.
 * setAdapter must run before refreshTabs or animateOut.
 */
package avalon.browser.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of the tab views an adapter makes. A closing tab slides up before the
 * listener is told to remove it.
 */
public class TabsScroller extends HorizontalScrollView {
	public interface Listener {
		void onAnimationFinished(int position);
	}

	Listener listener;
	Animator animator;
	/**
	 * -1 while no close animation is pending; animateOut sets it to the closing index.
	 */
	int pendingPosition = -1;
	float scrollOffset;
	private final LinearLayout strip;
	private Adapter adapter;

	public TabsScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		strip = new LinearLayout(context);
		addView(strip);
	}

	public void setAdapter(Adapter adapter, Listener listener) {
		this.adapter = adapter;
		this.listener = listener;
		adapter.registerDataSetObserver(new TabsScrollerObserver(this));
		refreshTabs();
	}

	void refreshTabs() {
		// Every card is rebuilt from scratch, so the strip's order always follows the adapter.
		strip.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			strip.addView(adapter.getView(i, null, strip));
		}
	}

	/** Slides the tab at position out, then reports it and scrolls to the tab before it. */
	public void animateOut(int position) {
		View tab = strip.getChildAt(position);
		pendingPosition = position;
		// Moving up by the card's own height puts it just above its old top; e.g. a card 120 px
		// tall goes to translationY -120.
		scrollOffset = tab.getHeight();
		animator = ObjectAnimator.ofFloat(tab, "translationY", -scrollOffset);
		// For position 0 the scroll target stays 0.
		animator.addListener(new TabsScrollerAnimationListener(this, position, Math.max(0, position - 1)));
		animator.start();
	}

	public void scrollTo(int position) {
		// Scrolls so the card's left edge meets the view's left edge; y stays 0.
		smoothScrollTo(strip.getChildAt(position).getLeft(), 0);
	}
}
