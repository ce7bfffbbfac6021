// Stand-in for androidx.viewpager's ViewPager (AAR only): shows one page of its adapter at a time,
// keeps the pages beside it, turns pages on a horizontal swipe and tells its listeners.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public static final int SCROLL_STATE_IDLE = 0;

    PagerAdapter mAdapter;
    int mCurItem;
    int mOffscreenPageLimit = 1;
    final Map<Integer, Object> mItems = new HashMap<>();
    final List<OnPageChangeListener> mListeners = new ArrayList<>();
    final List<OnAdapterChangeListener> mAdapterChangeListeners = new ArrayList<>();
    float mDownX;
    final int mTouchSlop;
    final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter oldAdapter = mAdapter;
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            for (Map.Entry<Integer, Object> e : mItems.entrySet()) {
                mAdapter.destroyItem(this, e.getKey(), e.getValue());
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
        for (OnAdapterChangeListener l : new ArrayList<>(mAdapterChangeListeners)) {
            l.onAdapterChanged(this, oldAdapter, adapter);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored, so the page switches at once; the real ViewPager animates the
     * scroll when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                l.onPageSelected(item);
                l.onPageScrolled(item, 0f, 0);
                l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        mAdapterChangeListeners.add(listener);
    }

    public void removeOnAdapterChangeListener(OnAdapterChangeListener listener) {
        mAdapterChangeListeners.remove(listener);
    }

    void dataSetChanged() {
        for (Map.Entry<Integer, Object> e : new ArrayList<>(mItems.entrySet())) {
            // Only pages reported as POSITION_NONE or lying past the new count are dropped; a page
            // given a new position keeps its old key here, where the real ViewPager moves it.
            int pos = mAdapter.getItemPosition(e.getValue());
            if (pos == PagerAdapter.POSITION_NONE || e.getKey() >= mAdapter.getCount()) {
                mAdapter.destroyItem(this, e.getKey(), e.getValue());
                mItems.remove(e.getKey());
            }
        }
        mAdapter.finishUpdate(this);
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        populate();
    }

    void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurItem - mOffscreenPageLimit);
        int last = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        for (Integer pos : new ArrayList<>(mItems.keySet())) {
            if (pos < first || pos > last) {
                mAdapter.destroyItem(this, pos, mItems.remove(pos));
            }
        }
        for (int pos = first; pos <= last; pos++) {
            if (!mItems.containsKey(pos)) {
                mItems.put(pos, mAdapter.instantiateItem(this, pos));
            }
        }
        mAdapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = positionOf(child);
            // Pages other than the current one are made INVISIBLE and placed a page width apart
            // without scrolling; the real ViewPager leaves child visibility alone and scrolls its
            // content.
            child.setVisibility(pos == mCurItem ? VISIBLE : INVISIBLE);
        }
        requestLayout();
    }

    int positionOf(View child) {
        for (Map.Entry<Integer, Object> e : mItems.entrySet()) {
            if (mAdapter.isViewFromObject(child, e.getValue())) {
                return e.getKey();
            }
        }
        return -1;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        if (mAdapter != null) {
            child.setVisibility(positionOf(child) == mCurItem ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int offset = (positionOf(child) - mCurItem) * width;
            child.layout(getPaddingLeft() + offset, getPaddingTop(),
                    getPaddingLeft() + offset + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return false;
        }
        // Only horizontal distance past the slop counts here; the real ViewPager also weighs
        // vertical movement and whether a child can scroll.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return true;
            // A swipe turns at most one page, on release; the real ViewPager drags pages with the
            // finger and uses fling velocity.
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop) {
                    setCurrentItem(mCurItem + (dx < 0 ? 1 : -1));
                }
                return true;
            default:
                return true;
        }
    }
}
