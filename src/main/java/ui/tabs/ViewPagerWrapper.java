/*
 * Holds a ViewPager so that it can be passed wherever a PagerCallback is expected.
 */
package ui.tabs;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerWrapper implements PagerCallback
{
	public final ViewPager viewPager;

	public ViewPagerWrapper(ViewPager viewPager)
	{
		this.viewPager = viewPager;
	}
}
