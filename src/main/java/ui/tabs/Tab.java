/*
 * Mutable data for one tab: its icon, text, description, optional custom view and badge, and the
 * owning TabLayout; position and layoutIndex start at -1.
 */
package ui.tabs;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class Tab
{
	public Drawable icon;
	public CharSequence text;
	public TabView badge;
	public int position;
	public int layoutIndex;
	public CharSequence contentDescription;
	public View customView;
	public TabLayout parent;

	public Tab()
	{
		this.position = -1;
		this.layoutIndex = -1;
	}
}
