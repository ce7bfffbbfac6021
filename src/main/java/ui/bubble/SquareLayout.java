/*
 * A text view that measures itself as a square using its larger side, then shifts its content by
 * half the added space when drawing so the text stays centred in the square.
 */
package ui.bubble;

import android.content.Context;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatTextView;

public final class SquareLayout extends AppCompatTextView {
	public int offsetX = 0;
	public int offsetY = 0;

	public SquareLayout(final Context context) {
		super(context, null);
	}
	public final void draw(final Canvas canvas) {
		canvas.translate((float) (this.offsetX / 2), (float) (this.offsetY / 2));
		super.draw(canvas);
	}
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int measuredWidth = this.getMeasuredWidth();
		final int measuredHeight = this.getMeasuredHeight();
		int size = Math.max(measuredWidth, measuredHeight);
		if (measuredWidth > measuredHeight) {
			this.offsetX = 0;
			// Example: a measured size of 100x60 gives size 100 and offsetY 40, so draw shifts the
			// content down by 20.
			this.offsetY = measuredWidth - measuredHeight;
		} else {
			this.offsetX = measuredHeight - measuredWidth;
			this.offsetY = 0;
		}

		this.setMeasuredDimension(size, size);
	}
}
