// Stand-in for androidx.recyclerview's GridLayoutManager (AAR only): lays a RecyclerView's items
// out in rows of spanCount cells.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(VERTICAL);
        mSpanCount = Math.max(1, spanCount);
    }

    @Override
    void layoutChildren(RecyclerView parent, int width, int height) {
        layoutLines(parent, mSpanCount, true);
    }
}
