// Stand-in for the maps utils' RotationLayout (com.google.maps.android:android-maps-utils, an
// AAR): a FrameLayout that shows its content turned by a multiple of 90 degrees.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotationLayout extends FrameLayout {

    private int rotation;

    public RotationLayout(Context context) {
        super(context);
    }

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rotation == 1 || rotation == 3) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Degrees, a multiple of 90. */
    public void setViewRotation(int degrees) {
        rotation = ((degrees + 360) % 360) / 90;
        requestLayout();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (rotation == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (rotation == 1) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90, 0, 0);
            canvas.translate(0, 0);
        } else if (rotation == 2) {
            canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(270, 0, 0);
        }
        super.dispatchDraw(canvas);
    }
}
