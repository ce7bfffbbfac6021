/*
 * onViewCaptured stores the pointer id and the view's left edge, and the clamping, alpha and
 * release logic all measure against that stored edge. behavior.swipeDirection restricts dragging
 * and fling dismissal: 0 and 1 allow one side each (mirrored in right-to-left layout), and 2
 * allows both. On release a non-zero horizontal velocity decides by its direction, and a still
 * release decides by drag distance against dragDismissThreshold. onViewReleased clears the pointer
 * id so the next touch can capture the view again.
 */
package ui.swipe;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import compat.ViewDirection;
import compat.ViewRunnables;

import dragging.ViewDragCallback;

// Drag callback for SwipeDismissBehavior: clamps horizontal drags, fades the view while it moves
// and settles it back or off screen when it is released.
public final class SwipeDismissCallback extends ViewDragCallback {
    public final SwipeDismissBehavior behavior;
    /**
     * -1 means no pointer holds the view, and tryCaptureView then accepts any pointer.
     */
    public int activePointerId = -1;
    /**
     * Left edge when captured; the clamp, alpha and dismiss distances are all measured from it.
     */
    public int capturedLeft;

    public SwipeDismissCallback(final SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final int clampViewPositionHorizontal(final View view, final int left) {
        final boolean rtl = ViewDirection.getLayoutDirection(view) == 1;
        final int i = behavior.swipeDirection;
        final int newLeft;
        final int max;
        // Direction 0 allows moving right in left-to-right layout and left in right-to-left
        // layout; direction 1 is the mirror; any other value allows both.
        if (i == 0) {
            if (rtl) {
                newLeft = capturedLeft - view.getWidth();
                max = capturedLeft;
            } else {
                newLeft = capturedLeft;
                max = capturedLeft + view.getWidth();
            }
        } else if (i == 1) {
            if (rtl) {
                newLeft = capturedLeft;
                max = capturedLeft + view.getWidth();
            } else {
                newLeft = capturedLeft - view.getWidth();
                max = capturedLeft;
            }
        } else {
            newLeft = capturedLeft - view.getWidth();
            max = capturedLeft + view.getWidth();
        }
        // Example: capturedLeft 0, width 300, direction 0, left-to-right: range is 0 to 300, so
        // left 350 becomes 300 and left -20 becomes 0.
        return Math.min(Math.max(newLeft, left), max);
    }

    @Override
    public final int clampViewPositionVertical(View child, int top) {
        // Returning the current top keeps the view from moving vertically.
        return child.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View child) {
        // A non-zero range lets the drag helper treat the view as horizontally draggable.
        return child.getWidth();
    }

    @Override
    public final void onViewCaptured(View view, int i) {
        activePointerId = i;
        // Taken before any movement, so later offsets are relative to where the drag started.
        capturedLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // Keep the parent from intercepting touch events while the view is dragged.
            behavior.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        behavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(View child, int left, int top) {
        // Example: width 200, start 0.1, end 0.6 give 20 and 120; a distance of 70 gives alpha 1 -
        // 50/100 = 0.5.
        float startAlphaSwipeDistance = child.getWidth() * behavior.alphaStartSwipeDistance;
        float endAlphaSwipeDistance = child.getWidth() * behavior.alphaEndSwipeDistance;
        float distance = Math.abs(left - capturedLeft);
        if (distance <= startAlphaSwipeDistance) {
            child.setAlpha(1.0F);
        } else if (distance >= endAlphaSwipeDistance) {
            child.setAlpha(0.0F);
        } else {
            child.setAlpha(Math.min(Math.max(0.0F, 1.0F - ((distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance))), 1.0F));
        }
    }

    @Override
    public final void onViewReleased(View child, float xvel, float yvel) {
        final int targetLeft;
        final boolean dismiss;
        // Frees the view for capture by any pointer.
        activePointerId = -1;
        final int childWidth = child.getWidth();

        // A fling decides by its direction; a release with zero velocity falls back to the
        // distance check.
        if (xvel != 0.0F) {
            final boolean isRtl = ViewDirection.getLayoutDirection(child) == 1;
            final int swipeDirection = behavior.swipeDirection;
            // Direction 2 dismisses on a fling either way; directions other than 0, 1 and 2 never
            // dismiss on a fling.
            if (swipeDirection == 2) {
                dismiss = true;
            } else if (swipeDirection == 0) {
                dismiss = isRtl ? xvel < 0 : xvel > 0;
            } else if (swipeDirection == 1) {
                dismiss = isRtl ? xvel > 0 : xvel < 0;
            } else {
                dismiss = false;
            }
        } else {
            final int distanceToSwipeToDismiss = child.getLeft() - capturedLeft;
            // Example: width 200 and threshold 0.5 give 100, so a drag of 100 or more in either
            // direction dismisses.
            final int minDismissDistance = Math.round(child.getWidth() * behavior.dragDismissThreshold);
            dismiss = Math.abs(distanceToSwipeToDismiss) >= minDismissDistance;
        }

        if (dismiss) {
            // A leftward fling exits left; otherwise the exit side follows the view's current side
            // of capturedLeft.
            if (xvel < 0.0F) {
                targetLeft = capturedLeft - childWidth;
            } else {
                if (child.getLeft() >= capturedLeft) {
                    targetLeft = capturedLeft + childWidth;
                } else {
                    targetLeft = capturedLeft - childWidth;
                }
            }
        } else {
            // Not dismissed: the view settles back to where it was captured.
            targetLeft = capturedLeft;
        }

        // The runnable carrying the dismiss outcome is posted when this call returns true, or when
        // the view is dismissed and already sits at its target.
        final boolean settling = behavior.viewDragHelper.settleCapturedViewAt(targetLeft, child.getTop());
        if (settling || dismiss) {
            SwipeDismissBehavior.SettleRunnable runnable = new SwipeDismissBehavior.SettleRunnable(behavior, child, dismiss);
            ViewRunnables.post(child, runnable);
        }
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        // Capture is refused while another pointer holds the view, and also when the behavior says
        // this view cannot be swiped.
        return (activePointerId == -1 || activePointerId == pointerId)
                && behavior.canSwipeDismissView(child);
    }
}
