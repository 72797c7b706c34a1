package avalon.browser.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Finishes a tab-scroll animation. It reports the starting position to the scroller's listener,
 * clears the scroller's animator, pending position and offset, then jumps to the target position.
 */
class TabsScrollerAnimationListener extends AnimatorListenerAdapter {
	final TabsScroller scroller;
	private final int position;
	private final int targetPosition;

	TabsScrollerAnimationListener(TabsScroller scroller, int position,
			int targetPosition) {
		this.scroller = scroller;
		this.position = position;
		this.targetPosition = targetPosition;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// Only the report is skipped when no listener is set.
		if (scroller.listener != null) {
			scroller.listener.onAnimationFinished(position);
		}
		scroller.animator = null;
		scroller.pendingPosition = -1;
		scroller.scrollOffset = 0;
		// Resetting first means scrollTo sees no animator or pending position left over from this
		// animation.
		scroller.scrollTo(targetPosition);
	}
}
