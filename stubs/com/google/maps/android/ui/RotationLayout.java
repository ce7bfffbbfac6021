// Stand-in for the maps utils' RotationLayout (com.google.maps.android:android-maps-utils, an
// AAR): a FrameLayout that would show its content turned; nothing turns it here.
package com.google.maps.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotationLayout extends FrameLayout {

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
