package app.sync;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.image.ImageLoadListener;
import app.target.ImageTarget;
import app.view.ViewState;
import com.bumptech.glide.load.DataSource;

/**
 * Both mode branches behave the same. A failure restores views and reports false only when
 * pendingId is null.
 */
public final class ConditionalViewCallback implements ImageLoadListener {

    public final int mode;

    public final ViewState[] views;
    public final Integer pendingId;

    public final ResultListener listener;
    public final Integer listenerId;

    public ConditionalViewCallback(final Integer paramInteger1, final ViewState[] paramArrayOfb, final ResultListener paramResultListener, final Integer paramInteger2, final int paramInt) {
        this.mode = paramInt;
        pendingId = paramInteger1;
        views = paramArrayOfb;
        listener = paramResultListener;
        listenerId = paramInteger2;
    }

    @Override
    public final void onLoadFailed() {
        switch (this.mode) {
        default:
            if (pendingId == null) {
                // Each view gets back its saved visibility. Null views and an empty array are
                // skipped.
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
            return;
        case 0:
            if (pendingId == null) {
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
    }

    @Override
    public final void onResourceReady(final Object paramObject1, final Object paramObject2, final ImageTarget target, final DataSource paramDataSource,
            final boolean paramBoolean) {
        // A successful load always reports true via notifyComplete, whatever pendingId holds.
        switch (this.mode) {
        default:
            final Drawable localDrawable = (Drawable) paramObject1;
            notifyComplete();
            return;
        case 0:
            final Drawable localDrawable2 = (Drawable) paramObject1;
            notifyComplete();
        }
    }

    /**
     * Always returns false. The listener, if present, gets listenerId and true.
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
