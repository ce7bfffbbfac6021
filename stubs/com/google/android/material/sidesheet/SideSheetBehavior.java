// Stand-in for material's SideSheetBehavior (AAR only): a side sheet's state and the drag helper
// that settles it (only the members the project calls).
package com.google.android.material.sidesheet;

import android.view.View;
import androidx.customview.widget.ViewDragHelper;

public class SideSheetBehavior<V extends View> {

    public ViewDragHelper viewDragHelper;
    public int state = 3;

    public void setStateInternal(int state) {
        this.state = state;
    }
}
