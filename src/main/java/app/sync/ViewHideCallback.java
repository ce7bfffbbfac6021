/*
 * Glide request listener that, on a failed load, shows each view in its no-image visibility and
 * reports false. On a successful load it reports true to a ResultListener. Failure handling runs
 * only while enabled is false and requestId is null; otherwise a failure is silent. Both callbacks
 * return false, so Glide keeps its default handling.
 */
package app.sync;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.visibility.VisibilityToggle;
import com.bumptech.glide.load.DataSource;

public final class ViewHideCallback implements RequestListener {

    public final boolean enabled;
    public final Integer requestId;

    public final VisibilityToggle[] views;

    public final ResultListener listener;
    public final Integer listenerId;

    public ViewHideCallback(final boolean paramBoolean, final Integer paramInteger1, final VisibilityToggle[] paramArrayOfb, final ResultListener paramResultListener, final Integer paramInteger2) {
        enabled = paramBoolean;
        requestId = paramInteger1;
        views = paramArrayOfb;
        listener = paramResultListener;
        listenerId = paramInteger2;
    }

    @Override
    public final boolean onLoadFailed(final GlideException exception, final Object model, final Target target, final boolean isFirstResource) {
        // Example: enabled true skips the block even when requestId is null, and enabled false
        // with requestId 7 also skips it.
        if (!enabled && requestId == null) {
            if (views != null && views.length > 0) {
                for (VisibilityToggle bf: views) {
                    final View view = (View) bf.view;
                    if (view != null) {
                        view.setVisibility(bf.noImageVisibility);
                    }
                }
            }
            if (listener != null) {
                listener.onResult(listenerId, false);
            }
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(final Object paramObject1, final Object paramObject2, final Target target, final DataSource paramDataSource,
            final boolean paramBoolean) {
        final Drawable localDrawable = (Drawable) paramObject1;
        // Success reports true regardless of enabled or requestId, and leaves the views as they
        // are.
        if (listener != null) {
            listener.onResult(listenerId, true);
        }
        return false;
    }
}
