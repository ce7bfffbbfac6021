/*
 * Animator listener that hides its view when an animation ends, unless that run was cancelled. The
 * cancelled flag is set on cancel and cleared at every end, so a cancel affects only the run it
 * interrupts.
 */
package ui.fastscroll.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    public boolean cancelled;
    // the constructor only ever sets mode 0
    public final int mode;
    public final View view;

    public VisibilityAnimatorListener(View view) {
        this.mode = 0;
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (mode) {
            case 0:
                // Animator still calls onAnimationEnd after a cancel, and the flag set here makes
                // that call leave the view visible.
                super.onAnimationCancel(animation);
                cancelled = true;
                return;
            default:
                super.onAnimationCancel(animation);
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (mode) {
            case 1:
                if (cancelled) {
                    view.setVisibility(View.VISIBLE);
                }
                return;
            default:
                super.onAnimationStart(animation);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0:
                // An end that was not cancelled sets the view INVISIBLE. The flag is then cleared
                // so the next run starts fresh.
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    view.setVisibility(View.INVISIBLE);
                }
                cancelled = false;
                return;
            default:
                if (!cancelled) {
                    view.setVisibility(View.INVISIBLE);
                }
                return;
        }
    }
}
