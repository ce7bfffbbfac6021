/*
 * Glide request listener that, on a failed load, switches a set of views to their no-image
 * visibility and reports failure to a ResultListener, and on a successful load reports success.
 * Failure handling runs only when pendingId is null; a non-null pendingId makes a failure silent.
 * The mode field selects between two branches whose bodies are the same. Every callback returns
 * false, so Glide still performs its default handling of the target.
 */
package app.sync;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.visibility.VisibilityToggle;
import com.bumptech.glide.load.DataSource;

public final class ConditionalViewCallback implements RequestListener {

    public final int mode;

    public final VisibilityToggle[] views;
    public final Integer pendingId;

    public final ResultListener listener;
    public final Integer listenerId;

    public ConditionalViewCallback(final Integer paramInteger1, final VisibilityToggle[] paramArrayOfb, final ResultListener paramResultListener, final Integer paramInteger2, final int paramInt) {
        this.mode = paramInt;
        pendingId = paramInteger1;
        views = paramArrayOfb;
        listener = paramResultListener;
        listenerId = paramInteger2;
    }

    @Override
    public final boolean onLoadFailed(final GlideException exception, final Object model, final Target target, final boolean isFirstResource) {
        switch (this.mode) {
        default:
            // Example: with pendingId null and two toggles, one holding a null view, the other
            // view gets its noImageVisibility and then onResult(listenerId, false) is called. With
            // a null listener, only the views change.
            if (pendingId == null) {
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
            // Returning false lets Glide go on to notify the target of the failure, as it would
            // without this listener.
            return false;
        case 0:
            if (pendingId == null) {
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
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(final Object paramObject1, final Object paramObject2, final Target target, final DataSource paramDataSource,
            final boolean paramBoolean) {
        switch (this.mode) {
        default:
            // The resource must be a Drawable, or this cast throws ClassCastException inside
            // Glide's callback.
            final Drawable localDrawable = (Drawable) paramObject1;
            notifyComplete();
            return false;
        case 0:
            final Drawable localDrawable2 = (Drawable) paramObject1;
            notifyComplete();
        }
        return false;
    }

    /**
     * Reports onResult(listenerId, true) when a listener is set, without touching any views, and
     * always returns false.
     */
    public final boolean notifyComplete() {
        switch (this.mode) {
        default:
            if (listener != null) {
                listener.onResult(listenerId, true);
            }
            return false;
        case 0:
            if (listener != null) {
                listener.onResult(listenerId, true);
            }
        }
        return false;
    }
}
