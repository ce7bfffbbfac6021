// Stand-in for material's SwipeDismissBehavior (AAR only): the settings of a swipe-to-dismiss
// drag and its drag helper (only the members the project calls).
package com.google.android.material.behavior;

import android.view.View;
import androidx.customview.widget.ViewDragHelper;

public class SwipeDismissBehavior<V extends View> {

    public ViewDragHelper viewDragHelper;
    public boolean requestingDisallowInterceptTouchEvent;
    public int swipeDirection;
    public float dragDismissThreshold = 0.5f;
    public float alphaStartSwipeDistance = 0f;
    public float alphaEndSwipeDistance = 0.5f;

    public boolean canSwipeDismissView(View view) {
        return true;
    }

    /** Keeps a released view settling while its drag helper still moves it. */
    public static class SettleRunnable implements Runnable {
        private final SwipeDismissBehavior<?> behavior;
        private final View view;
        private final boolean dismiss;

        public SettleRunnable(SwipeDismissBehavior<?> behavior, View view, boolean dismiss) {
            this.behavior = behavior;
            this.view = view;
            this.dismiss = dismiss;
        }

        @Override
        public void run() {
            if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
                view.postOnAnimation(this);
            } else if (dismiss) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
