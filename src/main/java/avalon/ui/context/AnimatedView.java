/*
 * Builder collects the target, texts, colours and listeners, and its show() creates an
 * AnimatedView. The AnimatedView adds a PromptView over the activity's decor view and starts an
 * endless pulse. On every frame PromptView redraws the dim backdrop, the focal circle with the
 * target drawn inside it, and the wrapped text, finding the target's position relative to itself.
 * A down touch ends the prompt through close(). close() reports a first state, detaches the view,
 * stops both animators and then reports the closing state to whichever listeners are set.
 */
package avalon.ui.context;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A prompt laid over an activity: it dims the screen, rings a target view with a pulsing focal
 * circle and shows a title and a description. A tap on the focal circle finishes it; a tap elsewhere
 * dismisses it when it may be dismissed. The listener hears each state: 2 revealed, 3 focal pressed,
 * 4 finished, 5 dismissing, 6 dismissed.
 */
public class AnimatedView
{

	public interface OnItemSelectedListener
	{
		void onItemSelected(AnimatedView animatedView, int state);
	}

	public interface OnTargetClickListener
	{
		void onTargetClicked(AnimatedView animatedView, int state);
	}

	// Read and written by AnimationUpdateListener: the pulse value, the ripple it restarts, the
	// focal radius the pulse is added to and the view it redraws.
	float progress;
	ValueAnimator loopAnimator;
	float startOffset;
	PromptView rotatingView;

	/**
	 * Read on every draw and touch, so the view always uses the builder's current fields.
	 */
	final Builder builder;
	final float density;
	final ValueAnimator pulseAnimator;

	AnimatedView(Builder b)
	{
		builder = b;
		density = b.provider.getResources().getDisplayMetrics().density;
		rotatingView = new PromptView(b.provider.getContext());
		// Swings between 0 and 10 dp, taking 1000 ms each way and reversing forever. At density 2
		// that adds 0 to 20 px to the focal radius.
		pulseAnimator = ValueAnimator.ofFloat(0f, 10 * density).setDuration(1000);
		pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
		pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimator.addUpdateListener(new AnimationUpdateListener(this));
		// Not started here. onDraw draws the ripple only while this animator is running.
		loopAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
	}

	void show()
	{
		// MATCH_PARENT on the decor view makes the overlay cover the whole window. Because it is
		// added last, it is drawn on top of the content.
		builder.provider.getDecorView().addView(rotatingView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Reported as soon as the view is attached, before the pulse begins.
		notifyState(2);
		pulseAnimator.start();
	}

	/**
	 * Reports state while the view is still attached, and endState after both animators are
	 * cancelled. Touches call it with 3 then 4, or 5 then 6. It casts and uses the current parent,
	 * so the view must still be attached when it is called.
	 */
	void close(int state, int endState)
	{
		notifyState(state);
		((ViewGroup) rotatingView.getParent()).removeView(rotatingView);
		pulseAnimator.cancel();
		loopAnimator.cancel();
		notifyState(endState);
	}

	/**
	 * Both listener kinds receive the same state number. A listener left null is skipped.
	 */
	void notifyState(int state)
	{
		if (builder.itemListener != null)
			builder.itemListener.onItemSelected(this, state);
		if (builder.targetListener != null)
			builder.targetListener.onTargetClicked(this, state);
	}

	class PromptView extends View
	{
		// the focal radius; AnimationUpdateListener sets it to startOffset plus the pulse
		float angle;
		float cx, cy;
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		PromptView(Context context)
		{
			super(context);
			titlePaint.setTextSize(20 * density);
			descriptionPaint.setTextSize(16 * density);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			View target = builder.target;
			int[] own = new int[2], at = new int[2];
			getLocationInWindow(own);
			target.getLocationInWindow(at);
			// Finds the target's centre in this view's coordinates by subtracting the two window
			// positions and adding half the target's size. For example, a target at window x 100
			// with width 48, over an overlay at x 0, gives cx 124.
			cx = at[0] - own[0] + target.getWidth() / 2f;
			cy = at[1] - own[1] + target.getHeight() / 2f;
			// The base focal radius is half the target's larger side plus 20 dp, and the pulse is
			// added on top of it. For example, a 48x48 px target at density 2 gives 24 + 40 = 64
			// px.
			startOffset = Math.max(target.getWidth(), target.getHeight()) / 2f + 20 * density;

			paint.setColor(builder.backgroundColor);
			// setColor also sets alpha from the colour, so the backdrop alpha is forced to 0xF0
			// after it. When no ripple is running, the focal colour keeps its own alpha.
			paint.setAlpha(0xF0);
			canvas.drawPaint(paint);
			paint.setColor(builder.focalColor);
			if (loopAnimator.isRunning())
			{
				// the ripple AnimationUpdateListener restarts each time the pulse turns
				float f = loopAnimator.getAnimatedFraction();
				// The ripple fades from alpha 0x60 to 0 while growing up to 20 dp beyond the focal
				// circle. Halfway through, that is alpha 48 and 10 dp extra.
				paint.setAlpha((int) (0x60 * (1 - f)));
				canvas.drawCircle(cx, cy, angle + f * 20 * density, paint);
				// Resets to opaque so the focal circle drawn next is solid.
				paint.setAlpha(0xFF);
			}
			canvas.drawCircle(cx, cy, angle, paint);
			canvas.save();
			// Moves the canvas origin to where the target's top-left falls, so the target itself
			// is drawn over the focal circle. save and restore keep the text below in unshifted
			// coordinates.
			canvas.translate(cx - target.getWidth() / 2f, cy - target.getHeight() / 2f);
			target.draw(canvas);
			canvas.restore();

			// Text wraps to the view width minus 24 dp on each side. Both layouts are rebuilt on
			// every frame.
			int margin = (int) (24 * density);
			int width = getWidth() - 2 * margin;
			titlePaint.setColor(builder.titleColor);
			descriptionPaint.setColor(builder.descriptionColor);
			StaticLayout title = new StaticLayout(builder.title, titlePaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
			StaticLayout description = new StaticLayout(builder.description, descriptionPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
			// the text goes above a target in the lower half of the screen, else below it
			float top = cy > getHeight() / 2f
					? cy - angle - margin - title.getHeight() - description.getHeight()
					: cy + angle + margin;
			// The title starts at the left margin at top, and the description is drawn directly
			// under it.
			canvas.translate(margin, top);
			title.draw(canvas);
			canvas.translate(0, title.getHeight());
			description.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Every event other than a down is consumed. Only ACTION_DOWN decides what happens.
			if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
				return true;
			float dx = event.getX() - cx, dy = event.getY() - cy;
			// Compares squared distance with squared radius, which avoids a square root. angle is
			// the current pulsed radius, so the hit area grows and shrinks with the circle.
			if (dx * dx + dy * dy <= angle * angle)
			{
				close(3, 4);
				return true;
			}
			if (builder.dismissible)
			{
				close(5, 6);
				return true;
			}
			// Not handling the down lets the decor view offer the touch to the views beneath the
			// overlay.
			return false;
		}
	}

	/**
	 * Chained setters fill package fields that AnimatedView reads directly. Colours left unset
	 * stay 0, which is fully transparent. onDraw uses target, title and description without
	 * checks, so they need to be set before show().
	 */
	public static class Builder
	{
		final ContextProvider provider;
		View target;
		String title, description;
		// setAutoDismiss and setCancelable both let a tap outside the focal circle dismiss it
		boolean dismissible;
		int backgroundColor, titleColor, descriptionColor, focalColor;
		OnItemSelectedListener itemListener;
		OnTargetClickListener targetListener;

		public Builder(Activity activity)
		{
			provider = new ActivityContextProvider(activity);
		}

		public Builder setTarget(View view)
		{
			target = view;
			return this;
		}

		public Builder setTitle(String text)
		{
			title = text;
			return this;
		}

		public Builder setDescription(String text)
		{
			description = text;
			return this;
		}

		public Builder setAutoDismiss(boolean dismiss)
		{
			dismissible = dismiss;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			dismissible = cancelable;
			return this;
		}

		public Builder setBackgroundColor(int color)
		{
			backgroundColor = color;
			return this;
		}

		public Builder setTitleColor(int color)
		{
			titleColor = color;
			return this;
		}

		public Builder setDescriptionColor(int color)
		{
			descriptionColor = color;
			return this;
		}

		// the focal circle drawn around the target; setTargetColor sets the same colour
		public Builder setFocalColor(int color)
		{
			focalColor = color;
			return this;
		}

		public Builder setTargetColor(int color)
		{
			focalColor = color;
			return this;
		}

		public Builder setListener(OnItemSelectedListener listener)
		{
			itemListener = listener;
			return this;
		}

		public Builder setListener(OnTargetClickListener listener)
		{
			targetListener = listener;
			return this;
		}

		/**
		 * Each call builds and shows a new overlay. The returned instance is the one that reports
		 * the states.
		 */
		public AnimatedView show()
		{
			AnimatedView view = new AnimatedView(this);
			view.show();
			return view;
		}
	}
}
