// Stands in for the card-view library's background drawable: a filled rounded rectangle, inset
// for the shadow padding when the card asks for it.
package card;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ShadowDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final RectF boundsF = new RectF();
    public float radius;
    public float padding;
    public boolean useCompatPadding;
    public boolean preventCornerOverlap = true;

    public ShadowDrawable(int backgroundColor, float radius) {
        this.radius = radius;
        this.paint.setColor(backgroundColor);
    }

    /**
     * Takes the given bounds (or the current ones for null) and insets them by the shadow padding
     * when compat padding is on.
     */
    public void updateBounds(Rect bounds) {
        if (bounds == null) {
            bounds = getBounds();
        }
        Rect inner = new Rect(bounds);
        if (useCompatPadding) {
            float vertical = CardMetrics.verticalPadding(padding, radius, preventCornerOverlap);
            float horizontal = preventCornerOverlap ? (float) (padding + (1 - CardMetrics.cos45) * radius) : padding;
            inner.inset((int) Math.ceil(horizontal), (int) Math.ceil(vertical));
        }
        boundsF.set(inner);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
