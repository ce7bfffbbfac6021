// Stand-in for androidx.recyclerview's LinearLayoutManager (AAR only): lays a RecyclerView's items
// out in one column (or row).
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int mOrientation;

    /**
     * reverseLayout is ignored, so items always run from the start edge, unlike the library.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    public int findLastVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(false);
    }

    @Deprecated
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 0;
    }

    @Override
    boolean vertical() {
        return mOrientation == VERTICAL;
    }

    @Override
    void layoutChildren(RecyclerView parent, int width, int height) {
        layoutLines(parent, 1, vertical());
    }

    static void layoutLines(RecyclerView parent, int span, boolean vertical) {
        int line = -parent.mScrollOffset;
        int lineSize = 0;
        int size = vertical ? parent.getWidth() : parent.getHeight();
        int cell = size / span;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int col = i % span;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (vertical) {
                child.layout(col * cell, line, col * cell + w, line + h);
                lineSize = Math.max(lineSize, h);
            } else {
                child.layout(line, col * cell, line + w, col * cell + h);
                lineSize = Math.max(lineSize, w);
            }
            if (col == span - 1 || i == parent.getChildCount() - 1) {
                line += lineSize;
                lineSize = 0;
            }
        }
    }
}
