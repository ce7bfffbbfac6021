/*
 * Positions and fades the tab indicator drawable for a scroll fraction between two tabs. Mode 0
 * stretches the indicator along an eased path; any other mode fades it out on the start tab and in
 * on the end tab. Only the horizontal bounds and alpha change, and top and bottom keep the
 * drawable's current values.
 */
package ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.motion.MotionUtils;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class TabIndicatorUpdater extends TabIndicatorInterpolator
{
	public final int mode;

	public TabIndicatorUpdater(int paramInt)
	{
		super();

		this.mode = paramInt;
	}

	public final void updateIndicatorForOffset(final TabLayout tabLayout, final View startView, final View endView, final float fraction, final Drawable indicator)
	{
		switch (this.mode)
		{
			default:
				float alpha;

				// Before the midpoint the indicator sits on the start tab and after it on the end
				// tab, with alpha taken from MotionUtils.lerpClamped over each half.
				RectF endBounds = calculateIndicatorWidthForTab(tabLayout, (fraction < 0.5F ? startView : endView));

				if (fraction < 0.5F)
				{
					alpha = MotionUtils.lerpClamped(1.0F, 0.0F, 0f, 0.5f, fraction);
				}
				else
				{
					alpha = MotionUtils.lerpClamped(0.0F, 1.0F, 0.5f, 1f, fraction);
				}

				indicator.setBounds((int) endBounds.left, indicator.getBounds().top, (int) endBounds.right, indicator.getBounds().bottom);
				indicator.setAlpha((int) (alpha * 255.0F));
			break;

			case 0:
				RectF startBounds = calculateIndicatorWidthForTab(tabLayout, startView);
				RectF endBounds2 = calculateIndicatorWidthForTab(tabLayout, endView);
				float leftOffset;
				float rightOffset;

				// When moving right, the right edge leads with sin and the left edge trails with
				// 1-cos, so the indicator stretches and then shrinks. At fraction 0.5 the right
				// edge has moved 0.71 of the way and the left edge 0.29. When moving left, the
				// roles swap.
				if (startBounds.left < endBounds2.left)
				{
					leftOffset = ((float) (1.0D - Math.cos(fraction * 3.141592653589793D / 2.0D)));
					rightOffset = (float) Math.sin(fraction * 3.141592653589793D / 2.0D);
				}
				else
				{
					leftOffset = (float) Math.sin(fraction * 3.141592653589793D / 2.0D);
					rightOffset = (float) (1.0D - Math.cos(fraction * 3.141592653589793D / 2.0D));
				}

				indicator.setBounds(MotionUtils.lerpRounded(leftOffset, (int) startBounds.left, (int) endBounds2.left), indicator.getBounds().top, MotionUtils.lerpRounded(rightOffset, (int) startBounds.right, (int) endBounds2.right), indicator.getBounds().bottom);
			break;
		}
	}
}
