/*
 * Transparent layout that leaves touches inside a fixed rectangle unconsumed and consumes touches
 * outside it, closing the progressbar's input when such a touch is released.
 */
package app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import de.quasania.quasania.views.Progressbar;

import input.commit.HolderRunnable;

public final class OutsideTouchLayout extends CoordinatorLayout {

    public HolderRunnable touchListener;
    public final Rect bounds;

    public OutsideTouchLayout(Context context, Rect bounds) {
        super(context, null);
        this.bounds = bounds;
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        Rect r = this.bounds;
        // Edges count as inside: with bounds 0,0,100,50 a touch at 100,50 is not consumed.
        if(x>=r.left && x<=r.right && y>=r.top && y<=r.bottom) {
            return false;
        }
        // Only a release closes input, and only when touchListener is set; its target must be a
        // Progressbar.
        if(event.getAction() == MotionEvent.ACTION_UP && this.touchListener!=null)
        {
            ((Progressbar)this.touchListener.target).closeInput();
        }
        return true;
    }
}
