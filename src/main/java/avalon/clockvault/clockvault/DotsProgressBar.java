/*
 * Custom view that draws a centered row of dots, with at most one of them in the fill color. Every
 * constructor runs init, which loads the radius and colors and posts the DotsAnimator on the
 * view's handler. The callbacks are removed when the view detaches. onMeasure fixes the height to
 * one dot plus vertical padding.
 */
package avalon.clockvault.clockvault;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {

	// Paint parameters
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Handler handler = new Handler();

	Runnable animator;

	/**
	 * -1 matches no index, so no dot is drawn filled.
	 */
	int activeDot = 0;
	private int dotSpacing = 7;
	int dotCount = 4;
	int step = 1;

	// size parameters
	private float circleRadius;

	public DotsProgressBar(Context context) {
		super(context);
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		circleRadius = context.getResources().getDimension(
				R.dimen.circle_indicator_radius);

		animator = new DotsAnimator(this);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(getResources().getColor(R.color.dot_color));

		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(Color.parseColor("#ffffff"));

		startAnimation();
	}

	public void startAnimation() {
		activeDot = -1;
		// Removing the callback first keeps repeated calls from queueing a second animator.
		handler.removeCallbacks(animator);
		handler.post(animator);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(animator);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// center the row of dots horizontally
		float startPx = (viewWidth - dotCount * circleRadius * 2 - (dotCount - 1) * dotSpacing)
				/ 2 + circleRadius;
		float height = viewHeight / 2;
		for (int dot = 0; dot < dotCount; dot++) {
			if (dot == activeDot) {
				canvas.drawCircle(startPx, height, circleRadius, fillPaint);
			} else {
				canvas.drawCircle(startPx, height, circleRadius, dotPaint);
			}
			startPx = startPx + circleRadius * 2 + dotSpacing;
		}
	}

	private int viewWidth;
	private int viewHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		viewWidth = width;
		// The radius is truncated before doubling, so 10.5 gives 20; the width is taken from the
		// spec as given.
		viewHeight = (int) circleRadius * 2 + getPaddingBottom() + getPaddingTop();
		setMeasuredDimension(viewWidth, viewHeight);
	}

	public void setDotsCount(int size) {
		// The new count takes effect on the next draw, since nothing here requests one.
		dotCount= size;
	}

}
