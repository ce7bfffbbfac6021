// Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper,
// an AAR): shows the image of a uri, turns it, and crops it. The crop window is the largest one
// in the middle of the (turned) image that has the overlay's aspect ratio when that is fixed, the
// whole image otherwise; the result is scaled down to the crop window handler's limits. There is
// no dragging of the window. Loading and cropping run on a background thread and report on the
// main thread, as in the library.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends FrameLayout {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The result of a crop: the bitmap, or the error that kept it from being made. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    public final CropOverlayView mCropOverlayView;
    private final ImageView imageView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private int degreesRotated;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropOverlayView = new CropOverlayView(context);
        addView(mCropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    public void setCropShape(CropShape cropShape) {
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mCropOverlayView.setFixedAspectRatio(fixAspectRatio);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    /** The image's bounds in its own pixels, before it is turned; null without an image. */
    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Loads the image of the uri on a background thread, shows it and tells the listener. */
    public void setImageUriAsync(final Uri uri) {
        if (uri == null) {
            return;
        }
        new Thread(() -> {
            Bitmap decoded = null;
            Exception error = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in);
                if (decoded == null) {
                    error = new IllegalStateException("Failed to decode image: " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = decoded;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    degreesRotated = 0;
                    showImage();
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }, "CropImageView-load").start();
    }

    /** Turns the image by degrees (clockwise; any multiple of 90). */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
        showImage();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Bitmap turned = turned();
        Rect rect = cropRect(turned.getWidth(), turned.getHeight());
        Bitmap cropped = Bitmap.createBitmap(turned, rect.left, rect.top, rect.width(), rect.height());
        float maxW = mCropOverlayView.mCropWindowHandler.mMaxCropResultWidth;
        float maxH = mCropOverlayView.mCropWindowHandler.mMaxCropResultHeight;
        float scale = Math.min(1f, Math.min(maxW / cropped.getWidth(), maxH / cropped.getHeight()));
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }

    /** Crops on a background thread and hands the result to the listener on the main thread. */
    public void getCroppedImageAsync() {
        if (onCropImageCompleteListener == null) {
            throw new IllegalArgumentException("mOnCropImageCompleteListener is not set");
        }
        final Bitmap source = bitmap;
        new Thread(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                if (source == null) {
                    throw new IllegalStateException("No image to crop");
                }
                cropped = getCroppedImage();
            } catch (Exception e) {
                error = e;
            }
            final CropResult result = new CropResult(cropped, error);
            mainHandler.post(() -> onCropImageCompleteListener.onCropImageComplete(this, result));
        }, "CropImageView-crop").start();
    }

    private Bitmap turned() {
        if (degreesRotated == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degreesRotated);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private Rect cropRect(int width, int height) {
        if (!mCropOverlayView.fixAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        float ratio = mCropOverlayView.aspectRatioX / (float) mCropOverlayView.aspectRatioY;
        int w = width;
        int h = Math.round(w / ratio);
        if (h > height) {
            h = height;
            w = Math.round(h * ratio);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private void showImage() {
        imageView.setImageBitmap(bitmap == null ? null : turned());
    }
}
