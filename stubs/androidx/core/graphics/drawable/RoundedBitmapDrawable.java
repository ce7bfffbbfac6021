// Stand-in for androidx.core's RoundedBitmapDrawable (AAR only): draws a bitmap with rounded
// corners, or as a circle, through a BitmapShader.
package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final BitmapShader shader;
    private final RectF bounds = new RectF();
    private final Matrix matrix = new Matrix();
    private float cornerRadius;
    private boolean circular;

    /**
     * The Resources argument is ignored here. The library uses it to set the target density, so
     * here the intrinsic width and height are the bitmap's raw pixel size, not a density-scaled
     * one.
     */
    RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public void setAntiAlias(boolean aa) {
        paint.setAntiAlias(aa);
        invalidateSelf();
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        if (circular && bitmap != null) {
            cornerRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        bounds.set(getBounds());
        float size = Math.min(bounds.width(), bounds.height());
        if (circular) {
            bounds.set(bounds.centerX() - size / 2f, bounds.centerY() - size / 2f, bounds.centerX() + size / 2f, bounds.centerY() + size / 2f);
        }
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        float radius = circular ? size / 2f : cornerRadius;
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The result is always translucent. The library reports opaque for a full-alpha opaque
        // bitmap that fills its bounds with no corner radius and is not circular.
        return PixelFormat.TRANSLUCENT;
    }
}
