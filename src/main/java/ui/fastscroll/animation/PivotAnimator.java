/*
 * Inflates two AnimatorSets from animator resources, targets both at one view, and sets the view's
 * pivot as a fraction of its measured size.
 */
package ui.fastscroll.animation;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;

public final class PivotAnimator {

    public final View view;
    public final float pivotXFactor;
    public final float pivotYFactor;

    public final AnimatorSet showAnimator;
    public final AnimatorSet hideAnimator;

    public PivotAnimator(View view, int inAnimator, int outAnimator, float pivotXFactor, float pivotYFactor,
                  int animationDelay) {
        this.view = view;
        this.pivotXFactor = pivotXFactor;
        this.pivotYFactor = pivotYFactor;
        showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), outAnimator);
        // Only showAnimator is delayed, by animationDelay milliseconds; FastScrollAnimated passes
        // 1000.
        showAnimator.setStartDelay(animationDelay);
        showAnimator.setTarget(view);
        hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), inAnimator);
        hideAnimator.setTarget(view);
        // The visibility listener is attached only to showAnimator, so the view is made invisible
        // only when that set ends without being cancelled.
        showAnimator.addListener(new VisibilityAnimatorListener(view));

        // If the view is not yet measured, both sizes are 0 and the pivot lands at 0,0 until
        // updatePivot runs again after measuring.
        updatePivot();
    }

    public final void updatePivot() {
        // Example: a measured width of 40 with factor 1.0 puts the pivot at x 40, the right edge.
        view.setPivotX(view.getMeasuredWidth() * pivotXFactor);
        view.setPivotY(view.getMeasuredHeight() * pivotYFactor);
    }
}
