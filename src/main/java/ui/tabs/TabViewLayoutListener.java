/*
 * Refreshes a TabView's anchor bounds from the stored anchor view whenever a layout change occurs
 * while that view is visible.
 */
package ui.tabs;

import android.view.View;

public final class TabViewLayoutListener implements View.OnLayoutChangeListener
{
	public final TabView tabView;
	public final View view;

	public TabViewLayoutListener(TabView tabView, View view)
	{
		this.tabView = tabView;
		this.view = view;
	}

	public final void onLayoutChange(View view, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
	{
		if (this.view.getVisibility() == View.VISIBLE)
		{
			this.tabView.updateAnchorBounds(this.view);
		}
	}
}
