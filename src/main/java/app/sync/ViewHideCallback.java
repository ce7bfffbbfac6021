package app.sync;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.image.ImageLoadListener;
import app.target.ImageTarget;
import app.view.ViewState;
import com.bumptech.glide.load.DataSource;

/**
 * On failure, views are restored and false is reported only when enabled is false and requestId is
 * null. Otherwise the failure is ignored.
 */
public final class ViewHideCallback implements ImageLoadListener {

    public final boolean enabled;
    public final Integer requestId;

    public final ViewState[] views;

    public final ResultListener listener;
    public final Integer listenerId;

    public ViewHideCallback(final boolean paramBoolean, final Integer paramInteger1, final ViewState[] paramArrayOfb, final ResultListener paramResultListener, final Integer paramInteger2) {
        enabled = paramBoolean;
        requestId = paramInteger1;
        views = paramArrayOfb;
        listener = paramResultListener;
        listenerId = paramInteger2;
    }

    @Override
    public final void onLoadFailed() {
        if (!enabled && requestId == null) {
            if (views != null && views.length > 0) {
                for (ViewState bf: views) {
                    final View view = (View) bf.view;
                    if (view != null) {
                        view.setVisibility(bf.visibility);
                    }
                }
            }
            if (listener != null) {
                listener.onResult(listenerId, false);
            }
        }
    }

    @Override
    public final void onResourceReady(final Object paramObject1, final Object paramObject2, final ImageTarget target, final DataSource paramDataSource,
            final boolean paramBoolean) {
        // Success always reports true, whatever enabled or requestId hold.
        final Drawable localDrawable = (Drawable) paramObject1;
        if (listener != null) {
            listener.onResult(listenerId, true);
        }
    }
}
