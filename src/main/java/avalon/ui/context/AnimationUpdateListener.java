/*
 * Drives a rotating view from a value animator. Each frame stores the animated value as the host's
 * progress, sets the angle to startOffset plus progress, and redraws. increasing records the
 * current direction, which decides when the loop animator starts.
 */
package avalon.ui.context;

import android.animation.ValueAnimator;

class AnimationUpdateListener
	implements android.animation.ValueAnimator.AnimatorUpdateListener
{

	boolean increasing;
	final AnimatedView owner;
	final AnimatedView host;

	AnimationUpdateListener(AnimatedView animatedview)
	{
		owner = animatedview;
		increasing = true;
		host = animatedview;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueanimator)
	{
		float f = ((Float)valueanimator.getAnimatedValue()).floatValue();
		boolean flag = increasing;
		if(f < host.progress && increasing)
			flag = false;
		else
		if(f > host.progress && !increasing)
			flag = true;
		// Restart the loop animation once the value starts decreasing
		if(flag != increasing && !flag)
			host.loopAnimator.start();
		increasing = flag;
		host.progress = f;
		host.rotatingView.angle = host.startOffset + host.progress;
		host.rotatingView.invalidate();
	}
}
