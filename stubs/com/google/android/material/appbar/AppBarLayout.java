// Stand-in for material's AppBarLayout (AAR only): a vertical bar that keeps the window insets it
// was given and its status bar foreground (only the members the project calls).
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import viewcompat.WindowInsetsWrapper;

public class AppBarLayout extends LinearLayout {

    public WindowInsetsWrapper lastInsets;
    public Drawable statusBarForeground;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final int getTopInset() {
        return lastInsets != null && lastInsets.insets != null ? lastInsets.insets.getSystemWindowInsetTop() : 0;
    }
}
