// Stand-in for the sliding-up panel library (com.sothree.slidinguppanel:library, an AAR): a
// ViewGroup that holds the main view and the panel and keeps the panel state that the app sets.
// Children are laid out one above the other as in a FrameLayout.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    private PanelState panelState = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        panelState = state;
        requestLayout();
    }

    public void setPanelHeight(int height) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragView(int dragViewResId) {
    }
}
