/*
 * Stacks a ViewPager that fills the frame with a horizontal row of dots anchored at the bottom
 * centre. The row is added second, so it is drawn above the pages. updateIndicator rebuilds the
 * dots from the adapter's page count and the pager's current item. It runs after the adapter, the
 * radius or a colour is set, and whenever the pager selects a page.
 */
package de.quasania.quasania.views.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Image slider of the diary items: the adapter's pages side by side, one shown at a time, with a
 * row of dots at the bottom that marks the shown page.
 */
public class SliderView extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * Dot radius in dp, turned into pixels each time the dots are built.
     */
    private int indicatorRadius = 5;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(indicator, indicatorParams);
        // Only page selection matters here; scrolling and scroll-state changes are ignored.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setSliderAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        // Rebuilds the dots for the new adapter's page count.
        updateIndicator();
    }

    public void setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    /** Radius of the dots in dp. */
    public void setIndicatorRadius(int radius) {
        indicatorRadius = radius;
        updateIndicator();
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        updateIndicator();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        updateIndicator();
    }

    private void updateIndicator() {
        // The dots are rebuilt from scratch each time, so a changed count, colour or radius needs
        // no other bookkeeping.
        indicator.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // A single page needs no position marks.
        if (count < 2) {
            return;
        }
        // Dot diameter in pixels: a radius of 5 dp at density 2 gives 20.
        int size = Math.round(2 * indicatorRadius * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == pager.getCurrentItem() ? selectedColor : unselectedColor);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot of space on each side leaves one dot-width between neighbours, with a
            // full dot above and below. With 20 pixel dots, each dot takes a 40 by 60 pixel cell.
            params.setMargins(size / 2, size, size / 2, size);
            indicator.addView(dot, params);
        }
    }
}
