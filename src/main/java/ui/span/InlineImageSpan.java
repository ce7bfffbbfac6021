/*
 * An ImageSpan that draws its drawable vertically centred in the text line and enlarges the line's
 * font metrics so that a taller image fits. getSize and draw share a weakly held drawable, which
 * is fetched again through getDrawable whenever it has been collected.
 */
package ui.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import de.quasania.quasania.views.textinlineimage.TextInlineImage;

import java.lang.ref.WeakReference;

public final class InlineImageSpan extends ImageSpan {

    public final TextInlineImage inlineImage;
    /**
     * Descent and overflow from the last measurement in which the image was at least as tall as
     * the text; getSize reuses them for smaller images.
     */
    public int lastDescent = 0;
    public int lastOverflow = 0;
    public WeakReference drawableRef;

    public InlineImageSpan(Drawable drawable, TextInlineImage tii) {
        // 1 is ImageSpan.ALIGN_BASELINE.
        super(drawable, 1);
        this.inlineImage = tii;
    }

    /**
     * Draw the image and adjust for vertical dimensions
     */
    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable cachedDrawable;
        WeakReference weakReference = this.drawableRef;
        if (weakReference != null) {
            cachedDrawable = (Drawable) weakReference.get();
        }
        else
        {
            cachedDrawable = null;
        }
        if (cachedDrawable == null) {
            cachedDrawable = getDrawable();
            this.drawableRef = new WeakReference(cachedDrawable);
        }
        RectF rectF = new RectF(x, top, paint.measureText(charSequence, start, end) + x, bottom);
        canvas.save();
        // Centres the image height in the line box: top 0, bottom 60 and an image size of 40
        // translate y by (60 - 40) / 2 + 0 = 10.
        canvas.translate(x, (((rectF.height() - this.inlineImage.getImageSize()) / 2.0f) + rectF.top));
        cachedDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Apply size of drawable to fontMetrics param and return image width
     */
    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable cachedDrawable;
        WeakReference weakReference = this.drawableRef;
        if (weakReference != null) {
            cachedDrawable = (Drawable) weakReference.get();
            if (cachedDrawable == null) {
                cachedDrawable = getDrawable();
                this.drawableRef = new WeakReference(cachedDrawable);
            }
        } else {
            cachedDrawable = getDrawable();
            this.drawableRef = new WeakReference(cachedDrawable);
        }
        final Rect drawableBounds = cachedDrawable.getBounds();
        if (fm != null) {
            // The bottom of the drawable bounds is taken as the image height.
            int imgHeight = drawableBounds.bottom;

            // With ascent -30 and descent 10 the text is 40 high, so a 56-high image overflows by
            // 16.
            int overflowHeight = (imgHeight - (fm.descent - fm.ascent));
            if(overflowHeight >= 0) {
                this.lastDescent = fm.descent;
                this.lastOverflow = overflowHeight;
            }

            // Splits the overflow evenly above and below: 16 / 2 + 10 = 18, so descent and bottom
            // become 18 and ascent and top become -56 + 18 = -38; with the initial zeros, a
            // smaller image gets descent 0 and ascent -imgHeight and rests on the baseline.
            int imageCenterPos = this.lastOverflow / 2 + this.lastDescent;
            fm.descent = imageCenterPos;
            fm.bottom = imageCenterPos;
            fm.ascent = -imgHeight + imageCenterPos;
            fm.top = fm.ascent;
        }
        // The span's advance width is the right edge of the drawable bounds.
        return drawableBounds.right;
    }
}
