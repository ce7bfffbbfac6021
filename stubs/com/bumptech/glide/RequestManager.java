// Stand-in for Glide's RequestManager (com.github.bumptech.glide:glide, an AAR): starts the
// requests of one host. A request is built by load(...) and run by RequestBuilder.into(...).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

public class RequestManager {

    protected final Glide glide;
    protected final Context context;

    /**
     * Lifecycle and tree node are ignored: unlike Glide, requests are not paused on stop or
     * cleared on destroy.
     */
    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        this.glide = glide;
        this.context = context;
    }

    private RequestOptions requestOptions = new RequestOptions();

    /** The options every new request of this manager starts with. */
    protected void setRequestOptions(RequestOptions toSet) {
        requestOptions = toSet.clone();
    }

    /**
     * Unlike Glide, as(...) alone skips the manager's default options.
     */
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder<>(glide, this, resourceClass, context);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class).apply(requestOptions);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class).apply(requestOptions);
    }

    public RequestBuilder<File> downloadOnly() {
        return as(File.class).apply(requestOptions).skipMemoryCache(true);
    }

    public RequestBuilder<Drawable> load(Drawable drawable) {
        return asDrawable().load(drawable);
    }

    public RequestBuilder<Drawable> load(String string) {
        return asDrawable().load(string);
    }

    public RequestBuilder<Drawable> load(File file) {
        return asDrawable().load(file);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return asDrawable().load(resourceId);
    }

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().load(model);
    }

    /** Stops the request that fills this view and takes its image away. */
    public void clear(View view) {
        Object tag = view.getTag(ViewTarget.TAG_ID);
        if (tag instanceof ViewTarget) {
            clear((ViewTarget<?, ?>) tag);
        }
    }

    public void clear(Target<?> target) {
        if (target == null) {
            return;
        }
        if (target instanceof ViewTarget) {
            ((ViewTarget<?, ?>) target).getView().setTag(ViewTarget.TAG_ID, null);
        }
        RequestBuilder.cancel(target);
        // Glide hands the target the placeholder here; this stub passes null.
        target.onLoadCleared(null);
    }
}
