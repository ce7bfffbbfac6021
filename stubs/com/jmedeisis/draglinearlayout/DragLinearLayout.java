// Stand-in for the drag-linear-layout (com.jmedeisis:draglinearlayout, an AAR): a vertical
// LinearLayout whose draggable children can swap places; the swap listener is told of each swap.
// The app's own touch listener drives the drag; the stand-in keeps which children are draggable
// and does the swap.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /** The draggable children, by their index. */
    public final SparseArray<Object> draggableChildren = new SparseArray<>();
    private OnViewSwapListener swapListener;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /** Swaps the children at the two indexes and tells the swap listener. */
    public void swap(int firstPosition, int secondPosition) {
        if (firstPosition == secondPosition) {
            return;
        }
        int low = Math.min(firstPosition, secondPosition);
        int high = Math.max(firstPosition, secondPosition);
        View lowView = getChildAt(low);
        View highView = getChildAt(high);
        removeViewAt(high);
        removeViewAt(low);
        addView(highView, low);
        addView(lowView, high);
        Object lowItem = draggableChildren.get(low);
        Object highItem = draggableChildren.get(high);
        draggableChildren.put(low, highItem);
        draggableChildren.put(high, lowItem);
        if (swapListener != null) {
            swapListener.onSwap(getChildAt(high), high, getChildAt(low), low);
        }
    }

    @Override
    public void removeView(View view) {
        int index = indexOfChild(view);
        super.removeView(view);
        if (index >= 0) {
            SparseArray<Object> shifted = new SparseArray<>();
            for (int i = 0; i < draggableChildren.size(); i++) {
                int key = draggableChildren.keyAt(i);
                if (key != index) {
                    shifted.put(key > index ? key - 1 : key, draggableChildren.valueAt(i));
                }
            }
            draggableChildren.clear();
            for (int i = 0; i < shifted.size(); i++) {
                draggableChildren.put(shifted.keyAt(i), shifted.valueAt(i));
            }
        }
    }
}
