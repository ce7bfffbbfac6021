/*
 * Glide request listener that reports a load's outcome to a ResultListener under the index fixed
 * at construction.
 */
package app.sync;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

public final class ImageLoadCallback implements RequestListener {

    public final ResultListener listener;

    public final Integer index;

    public ImageLoadCallback(final ResultListener paramResultListener, final Integer paramInteger) {
        listener = paramResultListener;
        index = paramInteger;
    }

    @Override
    public final boolean onLoadFailed(final GlideException exception, final Object model, final Target target, final boolean isFirstResource) {
        // With a null listener the failure is not reported anywhere; returning false keeps Glide's
        // own failure handling.
        if (listener != null) {
            listener.onResult(index, false);
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(final Object paramObject1, final Object paramObject2, final Target target, final DataSource paramDataSource,
            final boolean paramBoolean) {
        // The cast requires a Drawable resource; returning false lets Glide deliver it to the
        // target as usual.
        final Drawable localDrawable = (Drawable) paramObject1;
        if (listener != null) {
            listener.onResult(index, false);
        }
        return false;
    }
}
