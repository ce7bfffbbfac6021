package ui.tabs;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.a_2;
import androidx.viewpager.widget.f_2;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerListener implements f_2
{
	public final TabLayout tabLayout;

	public boolean autoSelect;

	public TabPagerListener(TabLayout paramTabLayout)
	{
		this.tabLayout = paramTabLayout;
	}

	public final void c(ViewPager paramViewPager, a_2 paramPagerAdapter)
	{
		TabLayout tabLayout = this.tabLayout;

		if (tabLayout.u0 == paramViewPager)
		{
			tabLayout.g(paramPagerAdapter, this.autoSelect);
		}
	}
}
