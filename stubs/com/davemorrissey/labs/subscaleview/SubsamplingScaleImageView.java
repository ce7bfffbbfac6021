// Stand-in for the subsampling image view (com.davemorrissey.labs:subsampling-scale-image-view,
// an AAR): shows the whole image, decoded with BitmapFactory, fitted into the view (the minimum
// scale). It does not tile or zoom: the scale stays at its minimum.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class SubsamplingScaleImageView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the whole image on the calling thread and drops any failure, leaving nothing shown;
     * the library decodes in the background and reports errors to its listener.
     */
    public final void setImage(ImageSource imageSource) {
        if (imageSource == null) {
            throw new NullPointerException("imageSource must not be null");
        }
        Bitmap decoded = imageSource.getBitmap();
        try {
            if (decoded == null && imageSource.getResource() != null) {
                decoded = BitmapFactory.decodeResource(getResources(), imageSource.getResource());
            } else if (decoded == null && imageSource.getUri() != null) {
                if ("file".equals(imageSource.getUri().getScheme())) {
                    decoded = BitmapFactory.decodeFile(imageSource.getUri().getPath());
                } else {
                    try (InputStream in = getContext().getContentResolver().openInputStream(imageSource.getUri())) {
                        decoded = BitmapFactory.decodeStream(in);
                    }
                }
            }
        } catch (Exception e) {
            decoded = null;
        }
        bitmap = decoded;
        invalidate();
    }

    /** The scale that fits the whole image into the view. */
    public final float getMinScale() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) {
            return 1f;
        }
        return Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
    }

    /**
     * Always the minimum scale, as this view never zooms; in the library it is the current zoom.
     */
    public final float getScale() {
        return getMinScale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float scale = getScale();
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
