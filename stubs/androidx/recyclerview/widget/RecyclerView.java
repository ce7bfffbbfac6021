// Stand-in for androidx.recyclerview's RecyclerView (AAR only): binds every item of its adapter
// into a view holder, lays them out with its layout manager, scrolls and tells its scroll
// listeners. It keeps all item views (no recycling).
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.Observable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    public abstract static class Adapter<VH extends ViewHolder> {

        private final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        /**
         * The flag is ignored here, while the library records it.
         */
        public void setHasStableIds(boolean hasStableIds) {
        }

        /**
         * Every change notice rebinds all items from scratch, where the library updates only the
         * named range.
         */
        public final void notifyItemChanged(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            mObservable.notifyChanged();
        }
    }

    static final class AdapterDataObservable extends Observable<RecyclerView> {
        void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).dataChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public static class State {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        /** Lays the children out from the top (or left) edge, shifted by the scroll offset. */
        abstract void layoutChildren(RecyclerView parent, int width, int height);

        abstract boolean vertical();

        public int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0 : mRecyclerView.mAdapter.getItemCount();
        }

        /**
         * Jumps straight to the position with no animation, unlike the library's smooth scroll.
         */
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            recyclerView.scrollToPosition(position);
        }
    }

    Adapter mAdapter;
    LayoutManager mLayout;
    final List<ViewHolder> mHolders = new ArrayList<>();
    final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    int mScrollOffset;
    int mContentSize;
    float mLastTouch;
    boolean mDragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservable.unregisterObserver(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mObservable.registerObserver(this);
        }
        mScrollOffset = 0;
        dataChanged();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /**
     * The flag is ignored here.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * No view cache exists here, so the size is ignored.
     */
    public void setItemViewCacheSize(int size) {
    }

    /**
     * Always false here, while the library reports whether layout is suppressed.
     */
    public final boolean isLayoutSuppressed() {
        return false;
    }

    @SuppressWarnings("unchecked")
    void dataChanged() {
        removeAllViews();
        mHolders.clear();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Every holder is created with view type 0, since this stub's Adapter has no
            // getItemViewType.
            ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
            addView(holder.itemView);
        }
        requestLayout();
    }

    public void scrollToPosition(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        View v = mHolders.get(position).itemView;
        boolean vertical = mLayout == null || mLayout.vertical();
        scrollByOffset((vertical ? v.getTop() : v.getLeft()));
    }

    void scrollByOffset(int delta) {
        boolean vertical = mLayout == null || mLayout.vertical();
        int viewport = vertical ? getHeight() : getWidth();
        int max = Math.max(0, mContentSize - viewport);
        int target = Math.max(0, Math.min(max, mScrollOffset + delta));
        int moved = target - mScrollOffset;
        if (moved == 0 && delta != 0) {
            return;
        }
        mScrollOffset = target;
        for (ViewHolder holder : mHolders) {
            if (vertical) {
                holder.itemView.offsetTopAndBottom(-moved);
            } else {
                holder.itemView.offsetLeftAndRight(-moved);
            }
        }
        invalidate();
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrolled(this, vertical ? 0 : moved, vertical ? moved : 0);
        }
    }

    /** Adapter position of the first (last) item view that is at least partly in sight. */
    int findVisible(boolean first) {
        boolean vertical = mLayout == null || mLayout.vertical();
        int size = vertical ? getHeight() : getWidth();
        int found = NO_POSITION;
        for (ViewHolder holder : mHolders) {
            View v = holder.itemView;
            int start = vertical ? v.getTop() : v.getLeft();
            int end = vertical ? v.getBottom() : v.getRight();
            if (end > 0 && start < size) {
                if (first) {
                    return holder.mPosition;
                }
                found = holder.mPosition;
            }
        }
        return found;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = mLayout == null || mLayout.vertical();
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int span = mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).mSpanCount : 1;
        int cell = (vertical ? width : height) / span;
        int total = 0;
        int lineSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int major = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int minor = span > 1 ? MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(vertical ? widthSpec : heightSpec, 0, vertical ? lp.width : lp.height);
            child.measure(vertical ? minor : major, vertical ? major : minor);
            lineSize = Math.max(lineSize, vertical ? child.getMeasuredHeight() : child.getMeasuredWidth());
            if ((i + 1) % span == 0 || i == getChildCount() - 1) {
                total += lineSize;
                lineSize = 0;
            }
        }
        mContentSize = total;
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY && !vertical) {
            width = MeasureSpec.getMode(widthSpec) == MeasureSpec.AT_MOST ? Math.min(width, total) : total;
        }
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY && vertical) {
            height = MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST ? Math.min(height, total) : total;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout != null) {
            mLayout.layoutChildren(this, r - l, b - t);
        } else {
            LinearLayoutManager.layoutLines(this, 1, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouch = (mLayout == null || mLayout.vertical()) ? e.getY() : e.getX();
            return false;
        }
        float pos = (mLayout == null || mLayout.vertical()) ? e.getY() : e.getX();
        // Uses a fixed 8-pixel threshold, where the library uses the device's scaled touch slop.
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(pos - mLastTouch) > 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float pos = (mLayout == null || mLayout.vertical()) ? e.getY() : e.getX();
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!mDragging) {
                mDragging = true;
                // Only dragging (1) and idle (0) are reported, with no fling or settling state as
                // in the library.
                scrollStateChanged(1);
            }
            scrollByOffset((int) (mLastTouch - pos));
        } else if (mDragging && (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            mDragging = false;
            scrollStateChanged(0);
        }
        mLastTouch = pos;
        return true;
    }

    /** Tells the scroll listeners that a drag began (1) or ended (0). */
    void scrollStateChanged(int state) {
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrollStateChanged(this, state);
        }
    }
}
