/*
 * Animator update listener that passes the animator's current fraction, already run through its
 * interpolator, to a TabIndicatorCallback. This redraws the indicator at that point between the
 * start and end tab views.
 */
package ui.tabs;

import android.animation.ValueAnimator;
import android.view.View;

public final class TabAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	public final View endView;
	public final TabIndicatorCallback callback;
	public final View startView;

	public TabAnimatorListener(TabIndicatorCallback indicatorCallback, View startTab, View endTab)
	{
		this.callback = indicatorCallback;
		this.startView = startTab;
		this.endView = endTab;
	}

	public final void onAnimationUpdate(ValueAnimator animator)
	{
		float fraction = animator.getAnimatedFraction();

		this.callback.updateIndicatorPosition(this.startView, this.endView, fraction);
	}
}
