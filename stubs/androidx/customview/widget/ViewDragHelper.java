// Stand-in for androidx.customview's ViewDragHelper (AAR only): settles the view it has captured
// at a position (only the members the project calls).
package androidx.customview.widget;

import android.view.View;

public class ViewDragHelper {

    View mCapturedView;

    /** Moves the captured view to the position at once; nothing is left to animate. */
    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        if (mCapturedView == null) {
            throw new IllegalStateException("Cannot settleCapturedViewAt outside of a call to Callback#onViewReleased");
        }
        mCapturedView.offsetLeftAndRight(finalLeft - mCapturedView.getLeft());
        mCapturedView.offsetTopAndBottom(finalTop - mCapturedView.getTop());
        return false;
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return false;
    }

    /** Settling ends at once in settleCapturedViewAt, so nothing is left settling. */
    public boolean isSettling() {
        return false;
    }
}
