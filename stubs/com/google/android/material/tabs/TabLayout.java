// Stand-in for material's TabLayout (AAR only): a row of tab titles taken from a ViewPager's
// adapter; a tap on a tab turns the pager to its page, a page change selects its tab. The tabs are
// the first commit's ui.tabs.Tab, driven by its TabPageChangeListener and TabPagerListener.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import ui.tabs.Tab;
import ui.tabs.TabPageChangeListener;
import ui.tabs.TabPagerListener;

/**
 * Tabs are plain TextViews in a LinearLayout with no indicator or scrolling; the selected title
 * turns bold, and selecting a tab sets the pager's page itself.
 */
public class TabLayout extends LinearLayout {

    public final ArrayList<Tab> tabs = new ArrayList<>();
    public ViewPager viewPager;
    public int viewPagerScrollState;
    private PagerAdapter pagerAdapter;
    private TabPageChangeListener pageChangeListener;
    private TabPagerListener adapterChangeListener;
    private Tab selectedTab;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager == null) {
            setPagerAdapter(null, false);
            return;
        }
        pageChangeListener = new TabPageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
        adapterChangeListener = new TabPagerListener(this);
        adapterChangeListener.autoSelect = true;
        viewPager.addOnAdapterChangeListener(adapterChangeListener);
        setPagerAdapter(viewPager.getAdapter(), true);
    }

    /**
     * addObserver is ignored: unlike material, which registers an observer on the adapter when it
     * is true, a change to the adapter's data does not rebuild the tabs here.
     */
    public void setPagerAdapter(PagerAdapter adapter, boolean addObserver) {
        pagerAdapter = adapter;
        populateFromPagerAdapter();
    }

    void populateFromPagerAdapter() {
        removeAllViews();
        tabs.clear();
        selectedTab = null;
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final Tab tab = new Tab();
            tab.text = pagerAdapter.getPageTitle(i);
            tab.position = i;
            tab.parent = this;
            TextView view = new TextView(getContext());
            view.setText(tab.text);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> selectTab(tab, true));
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        if (viewPager != null && !tabs.isEmpty()) {
            int current = viewPager.getCurrentItem();
            if (current >= 0 && current < tabs.size()) {
                selectTab(tabs.get(current), true);
            }
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void selectTab(Tab tab, boolean updateIndicator) {
        selectedTab = tab;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(null, tab != null && tab.position == i ? Typeface.BOLD : Typeface.NORMAL);
            getChildAt(i).setSelected(tab != null && tab.position == i);
        }
        if (tab != null && viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
    }

    /**
     * Only the titles' selected state follows the scroll; no indicator moves, and
     * alsoUpdateSelectedTab is ignored.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText,
            boolean updateIndicatorPosition, boolean alsoUpdateSelectedTab) {
        if (updateSelectedText && position >= 0 && position < getChildCount()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == Math.round(position + positionOffset));
            }
        }
    }
}
