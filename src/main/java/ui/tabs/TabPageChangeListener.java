package ui.tabs;

import androidx.viewpager.widget.g_2;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public final class TabPageChangeListener implements g_2
{
	public final WeakReference tabLayoutRef;

	public int previousScrollState;

	public int scrollState;

	public TabPageChangeListener(TabLayout paramTabLayout)
	{
		this.tabLayoutRef = new WeakReference(paramTabLayout);
	}

	public final void a(int paramInt)
	{
		this.previousScrollState = this.scrollState;
		this.scrollState = paramInt;

		TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();

		if (tabLayout != null)
		{
			tabLayout.A0 = this.scrollState;
		}
	}

	public final void b(int position)
	{
		TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();

		if ((tabLayout != null) && (tabLayout.getSelectedTabPosition() != position) && (position < tabLayout.getTabCount()))
		{
			boolean updateIndicator = true;

			if ((this.scrollState != 0) && ((this.scrollState != 2) || (this.previousScrollState != 0)))
			{
				updateIndicator = false;
			}

			tabLayout.f(((position < 0) || (position >= tabLayout.getTabCount())) ? null : (Tab) tabLayout.s.get(position), updateIndicator);
		}
	}

	public final void d(float positionOffset, int position)
	{
		TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();

		if (tabLayout != null)
		{
			boolean updateIndicator = (this.scrollState != 2) || (this.previousScrollState == 1);
			boolean animateIndicator = (this.scrollState != 2) || (this.previousScrollState != 0);

			tabLayout.h(position, positionOffset, updateIndicator, animateIndicator, false);
		}
	}
}
