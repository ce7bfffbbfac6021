/*
 * Builds a text bubble view: it inflates the bubble layout, finds its rotation layout and text
 * view, and gives the container a white-tinted BubbleDrawable background. The container's padding
 * comes from that drawable so the text stays inside the bubble shape.
 */
package ui.bubble;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.maps.android.ui.RotationLayout;

import de.quasania.quasania.R;

public final class BubbleHolder {
	public final ViewGroup container;
	public final RotationLayout rotationLayout;
	public TextView textView;

	public BubbleHolder(final Context context) {
		final BubbleDrawable bubbleDrawable = new BubbleDrawable(context);
		// Inflated without a parent, so the layout's own root becomes the container.
		this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.amu_text_bubble, null);
		// Expects the layout's first child to be the RotationLayout; any other first child fails
		// the cast.
		this.rotationLayout = (RotationLayout) this.container.getChildAt(0);
		this.textView = (TextView) this.rotationLayout.findViewById(R.id.amu_text);
		bubbleDrawable.tintColor = -1;
		this.applyBackground(bubbleDrawable);
		if (this.textView != null) {
			this.textView.setTextAppearance(context, R.style.amu_Bubble_TextAppearance_Dark);
		}
	}

	/**
	 * Padding follows the drawable, which for BubbleDrawable is the mask's padding. A null
	 * drawable clears the background and resets the padding to zero.
	 */
	public final void applyBackground(final Drawable drawable) {
		final View containerView = this.container;
		containerView.setBackgroundDrawable(drawable);
		if (drawable != null) {
			final Rect padding = new Rect();
			drawable.getPadding(padding);
			containerView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		} else {
			containerView.setPadding(0, 0, 0, 0);
		}
	}

}
