// Stands in for the material library's TabIndicatorInterpolator (only the members the project
// calls): places the selection indicator under a tab, moving it linearly between two tabs.
package com.google.android.material.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class TabIndicatorInterpolator {
    public TabIndicatorInterpolator() {
    }

    /**
     * The horizontal span of the tab view inside the tab layout; null gives an empty span.
     */
    public static RectF calculateIndicatorWidthForTab(TabLayout tabLayout, View tab) {
        if (tab == null) {
            return new RectF();
        }
        return new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
    }

    public void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float offset, Drawable indicator) {
        RectF start = calculateIndicatorWidthForTab(tabLayout, startTitle);
        RectF end = calculateIndicatorWidthForTab(tabLayout, endTitle);
        indicator.setBounds(Math.round(start.left + (end.left - start.left) * offset), indicator.getBounds().top,
                Math.round(start.right + (end.right - start.right) * offset), indicator.getBounds().bottom);
    }
}
