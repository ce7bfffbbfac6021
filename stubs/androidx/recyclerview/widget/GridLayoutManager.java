// Stand-in for androidx.recyclerview's GridLayoutManager (AAR only): lays a RecyclerView's items
// out in rows of spanCount cells.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayoutManager extends LinearLayoutManager {

    int mSpanCount;

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, VERTICAL, false);
        mSpanCount = attrs == null ? 1 : Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "spanCount", 1));
    }

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        // No check here, while the library throws when spanCount is below 1.
        mSpanCount = spanCount;
    }

    @Override
    void layoutChildren(RecyclerView parent, int width, int height) {
        layoutLines(parent, mSpanCount, true);
    }
}
