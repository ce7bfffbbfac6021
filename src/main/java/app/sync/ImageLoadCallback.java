package app.sync;

import android.graphics.drawable.Drawable;

import app.image.ImageLoadListener;
import app.target.ImageTarget;
import com.bumptech.glide.load.DataSource;

/**
 * Reports every outcome to the listener under the index given at construction. Success and failure
 * both report false.
 */
public final class ImageLoadCallback implements ImageLoadListener {

    public final ResultListener listener;

    public final Integer index;

    public ImageLoadCallback(final ResultListener paramResultListener, final Integer paramInteger) {
        listener = paramResultListener;
        index = paramInteger;
    }

    @Override
    public final void onLoadFailed() {
        // With no listener, a finished load has no effect.
        if (listener != null) {
            listener.onResult(index, false);
        }
    }

    @Override
    public final void onResourceReady(final Object paramObject1, final Object paramObject2, final ImageTarget target, final DataSource paramDataSource,
            final boolean paramBoolean) {
        final Drawable localDrawable = (Drawable) paramObject1;
        if (listener != null) {
            listener.onResult(index, false);
        }
    }
}
