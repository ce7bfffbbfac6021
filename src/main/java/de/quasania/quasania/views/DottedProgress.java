package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.quasania.quasania.R;

import app.sync.AppUtils;

/**
 * Custom view for implementing a "dotted progress bar".
 */
public class DottedProgress extends View
{
	/** The constant for the "dot size". */
	public final int dotRadius 																	= AppUtils.getInstance().dpToPx(5);
	/** The constant for the "unit size". */
	public final int dotUnit 																		= AppUtils.getInstance().dpToPx(5);
	/** The constant for the side padding. */
	public final int sidePadding 																	= AppUtils.getInstance().dpToPx(3);
	/** The Dot paint. */
	public final Paint dotPaint 																	= new Paint();
	/** The color for the currently selected dot. */
	public final int selectedColor																	= getResources().getColor(R.color.colorPrimary);
	/** The color for the not selected dot. */
	public final int unselectedColor																= getResources().getColor(R.color.colorLighterGray);
	/** The number of dots ot draw. */
	public int dotCount 																			= 6;
	/** The index of the progress step (inside of the number of dots). */
	public int progress;

	/**
	 * Instantiates a new DottedProgress.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public DottedProgress( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	@Override
	public final void onDraw( Canvas canvas ) {
		super.onDraw(canvas);
		// One shared Paint is reused for all dots, so its color is set again before each circle.
		Paint mPaint = dotPaint;

		// A progress outside 0 to dotCount - 1 leaves every dot in the unselected color.
		for(int i = 0; i < dotCount; i++) {
			// make circle!
			if(i == progress) {
				mPaint.setColor(selectedColor);
				// Centres are spaced three units apart. With unit 10px and padding 6px, dot 2 sits
				// at 6 + 10 + 60 = 76px. The selected dot uses dotUnit as its radius.
				float x = sidePadding + dotUnit + (i * (dotUnit * 3));
				float y = dotUnit;
				canvas.drawCircle( x, y, dotUnit, mPaint );
			}
			else {
				mPaint.setColor(unselectedColor);
				float x = sidePadding + dotUnit + (i * (dotUnit * 3));
				float y = dotUnit;
				// dotRadius and dotUnit are both 5dp, so the dots differ only in color.
				canvas.drawCircle( x, y, dotRadius, mPaint );
			}
		}
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The desired size matches the drawn dots and is used only when the parent
		// does not fix the size.
		int desiredWidth = sidePadding * 2 + dotUnit * 2 + (dotCount - 1) * (dotUnit * 3);
		int desiredHeight = dotUnit * 2;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize( heightMeasureSpec );

		int width;
		int height;

		//Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			//Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			//Be whatever you want
			width = desiredWidth;
		}

		//Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			//Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			height = Math.min(desiredHeight, heightSize);
		} else {
			//Be whatever you want
			height = desiredHeight;
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Sets the number of dots to be drawn.
	 *
	 * @param count the count
	 */
	public void setDotCount(int count) {
		// This does not invalidate or request a layout, so the new count appears only on the next
		// measure and draw.
		this.dotCount = count;
	}

	public void setProgress(int screens) {
		this.progress = screens;
		// Invalidating makes onDraw repaint with the newly selected dot.
		this.invalidate();
	}
}
