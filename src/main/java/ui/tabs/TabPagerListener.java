/*
 * Rebinds a TabLayout to a ViewPager's new adapter when that pager's adapter changes. This happens
 * only while the TabLayout is still attached to that same pager, and autoSelect is passed on to
 * setPagerAdapter.
 */
package ui.tabs;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerListener implements ViewPager.OnAdapterChangeListener
{
	public final TabLayout tabLayout;

	public boolean autoSelect;

	public TabPagerListener(TabLayout paramTabLayout)
	{
		this.tabLayout = paramTabLayout;
	}

	public final void onAdapterChanged(ViewPager paramViewPager, PagerAdapter oldPagerAdapter, PagerAdapter paramPagerAdapter)
	{
		TabLayout tabLayout = this.tabLayout;

		if (tabLayout.viewPager == paramViewPager)
		{
			tabLayout.setPagerAdapter(paramPagerAdapter, this.autoSelect);
		}
	}
}
