/*
 * Keeps a TabLayout in step with a ViewPager. It records the current and previous pager scroll
 * states, using the ViewPager values 0 idle, 1 dragging and 2 settling. Those states decide
 * whether tab selection and scrolling move or animate the indicator. The TabLayout is held weakly,
 * so each callback does nothing once it has been collected.
 */
package ui.tabs;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener
{
	public final WeakReference tabLayoutRef;

	public int previousScrollState;

	public int scrollState;

	public TabPageChangeListener(TabLayout paramTabLayout)
	{
		this.tabLayoutRef = new WeakReference(paramTabLayout);
	}

	public final void onPageScrollStateChanged(int paramInt)
	{
		this.previousScrollState = this.scrollState;
		this.scrollState = paramInt;

		TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();

		if (tabLayout != null)
		{
			tabLayout.viewPagerScrollState = this.scrollState;
		}
	}

	public final void onPageSelected(int position)
	{
		TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();

		if ((tabLayout != null) && (tabLayout.getSelectedTabPosition() != position) && (position < tabLayout.getTabCount()))
		{
			boolean updateIndicator = true;

			// On selection the indicator is updated only when idle, or when settling came straight
			// from idle; during a drag, the scroll callbacks move it.
			if ((this.scrollState != 0) && ((this.scrollState != 2) || (this.previousScrollState != 0)))
			{
				updateIndicator = false;
			}

			tabLayout.selectTab(((position < 0) || (position >= tabLayout.getTabCount())) ? null : (Tab) tabLayout.tabs.get(position), updateIndicator);
		}
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();

		if (tabLayout != null)
		{
			// Settling that did not follow a drag leaves the indicator to onPageSelected, and
			// animation is skipped only when settling follows idle.
			boolean updateIndicator = (this.scrollState != 2) || (this.previousScrollState == 1);
			boolean animateIndicator = (this.scrollState != 2) || (this.previousScrollState != 0);

			tabLayout.setScrollPosition(position, positionOffset, updateIndicator, animateIndicator, false);
		}
	}
}
