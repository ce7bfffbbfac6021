/*
 * Glide request listener that drives a set of views and a ResultListener from the outcome of an
 * image load. On failure, each non-null view gets its noImageVisibility and the listener is called
 * with listenerId; on success, onResourceReady hands off to notifyComplete. Mode only decides
 * whether failure handling is wrapped in a try: the default branch logs any exception, while modes
 * 0 and 1 let it propagate out of the callback. Every callback returns false, leaving Glide's
 * default target handling in place.
 */
package app.sync;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import app.log.AppResourceHolder;
import com.bumptech.glide.request.target.Target;
import app.visibility.VisibilityToggle;
import com.bumptech.glide.load.DataSource;

public final class ViewVisibilityListener implements RequestListener {

    /**
     * 0 and 1 pick the unguarded failure branches, and any other value picks the guarded one; in
     * onResourceReady and notifyComplete all branches match.
     */
    public final int mode;

    /**
     * Each toggle pairs a view with the visibility to apply; a null array, an empty array or a
     * null view inside it is skipped.
     */
    public final VisibilityToggle[] views;

    public final ResultListener listener;

    public final Integer listenerId;

    public ViewVisibilityListener(final VisibilityToggle[] views2, final ResultListener resultListener, final Integer listenerId2, final int mode2) {
        mode = mode2;
        views = views2;
        listener = resultListener;
        listenerId = listenerId2;
    }

    @Override
    public final boolean onLoadFailed(final GlideException exception, final Object model, final Target target, final boolean isFirstResource) {
        switch (this.mode) {
        default:
            // Logging here keeps an exception from a view or the listener inside this callback
            // instead of passing it to Glide.
            try {
                if (views != null && views.length > 0) {
                    for (final VisibilityToggle bf: views) {
                        final View view = (View) bf.view;
                        if (view != null) {
                            view.setVisibility(bf.noImageVisibility);
                        }
                    }
                }
                if (listener != null) {
                    listener.onResult(listenerId, false);
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            return false;
        case 0:
            // Example: with three toggles where the second view is null, the first and third get
            // their noImageVisibility before the listener is called.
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
            return false;
        case 1:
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
        switch (this.mode) {
        default:
            // The resource must be a Drawable, or this cast throws ClassCastException.
            final Drawable localDrawable3 = (Drawable) paramObject1;
            notifyComplete();
            return false;
        case 0:
            final Drawable localDrawable = (Drawable) paramObject1;
            notifyComplete();
            return false;
        case 1:
            final Drawable localDrawable2 = (Drawable) paramObject1;
            notifyComplete();
        }
        return false;
    }

    /**
     * Walks the toggles, then calls a non-null listener with listenerId, the same way in every
     * mode, and always returns false.
     */
    public final boolean notifyComplete() {
        switch (this.mode) {
        default:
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
            return false;
        case 0:
            if (views != null && views.length > 0) {
                for (VisibilityToggle bf2: views) {
                    final View view2 = (View) bf2.view;
                    if (view2 != null) {
                        view2.setVisibility(bf2.noImageVisibility);
                    }
                }
            }
            if (listener != null) {
                listener.onResult(listenerId, false);
            }
            return false;
        case 1:
            if (views != null && views.length > 0) {
                for (VisibilityToggle bf3: views) {
                    final View view3 = (View) bf3.view;
                    if (view3 != null) {
                        view3.setVisibility(bf3.noImageVisibility);
                    }
                }
            }
            if (listener != null) {
                listener.onResult(listenerId, false);
            }
        }
        return false;
    }
}
