/*
 * Draws a bubble by stacking two drawables: a mask shape filled with one tint color, with a shadow
 * drawn over it. Bounds changes go to both drawables so they stay aligned, and the padding comes
 * from the mask.
 */
package ui.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import compat.CompatLock;
import compat.DrawableLoader;

import de.quasania.quasania.R;

public final class BubbleDrawable extends Drawable {
	public final Drawable maskDrawable;
	public final Drawable shadowDrawable;
	/**
	 * ARGB color painted into the mask; -1 is opaque white.
	 */
	public int tintColor;

	public BubbleDrawable(final Context context) {
		this.tintColor = -1;
		final Object lock = CompatLock.lock;
		this.maskDrawable = DrawableLoader.loadDrawable(context, R.drawable.amu_bubble_mask);
		this.shadowDrawable = DrawableLoader.loadDrawable(context, R.drawable.amu_bubble_shadow);
	}

	public final void draw(final Canvas canvas) {
		this.maskDrawable.draw(canvas);
		// SRC_IN keeps the color only where the mask already drew pixels, so the bubble shape is
		// filled with tintColor.
		canvas.drawColor(this.tintColor, PorterDuff.Mode.SRC_IN);
		this.shadowDrawable.draw(canvas);
	}
	public final int getOpacity() {
		// -3 is PixelFormat.TRANSLUCENT, because the bubble has transparent areas.
		return -3;
	}
	public final boolean getPadding(final Rect rect) {
		return this.maskDrawable.getPadding(rect);
	}
	public final void setAlpha(final int alpha) {
		// Alpha and color filters are not supported and throw if set.
		throw new UnsupportedOperationException();
	}
	public final void setBounds(final int left, final int top, final int right, final int bottom) {
		this.maskDrawable.setBounds(left, top, right, bottom);
		this.shadowDrawable.setBounds(left, top, right, bottom);
	}
	public final void setBounds(final Rect rect) {
		this.maskDrawable.setBounds(rect);
		this.shadowDrawable.setBounds(rect);
	}
	public final void setColorFilter(final ColorFilter colorFilter) {
		throw new UnsupportedOperationException();
	}
}
