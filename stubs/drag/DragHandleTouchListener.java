// Stands in for drag-linear-layout's drag-handle touch listener (com.jmedeisis:draglinearlayout,
// an AAR; the first commit names it drag.DragHandleTouchListener): pressing the handle and moving
// drags its row up or down, and the row swaps places with a draggable neighbour once it has moved
// past half of that neighbour's height. The swap takes the row out of the layout for a moment,
// which cancels the press, so one press moves the row by one place.
package drag;

import android.view.MotionEvent;
import android.view.View;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

public final class DragHandleTouchListener implements View.OnTouchListener {

    private final DragLinearLayout layout;
    private final View child;
    private float lastY;
    private float offset;

    public DragHandleTouchListener(DragLinearLayout layout, View child) {
        this.layout = layout;
        this.child = child;
    }

    @Override
    public boolean onTouch(View handle, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                offset = 0;
                layout.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getRawY() - lastY;
                lastY = event.getRawY();
                int index = layout.indexOfChild(child);
                if (offset > 0 && isDraggable(index + 1)) {
                    View below = layout.getChildAt(index + 1);
                    if (offset > below.getHeight() / 2f) {
                        layout.swap(index, index + 1);
                        offset -= below.getHeight();
                    }
                } else if (offset < 0 && index > 0 && isDraggable(index - 1)) {
                    View above = layout.getChildAt(index - 1);
                    if (-offset > above.getHeight() / 2f) {
                        layout.swap(index - 1, index);
                        offset += above.getHeight();
                    }
                }
                child.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                child.setTranslationY(0);
                layout.requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    private boolean isDraggable(int index) {
        return index >= 0 && index < layout.getChildCount() && layout.draggableChildren.get(index) != null;
    }
}
