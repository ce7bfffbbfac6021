/*
 * Glide request manager whose builders are AppRequestBuilder instances and whose stored default
 * options are an AppRequestOptions. as creates the builders; the load, as* and downloadOnly
 * overrides call their base methods and cast the builder those return.
 */
package app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {
    public AppRequestManager(
        Glide glide,
        Lifecycle lifecycle,
        RequestManagerTreeNode treeNode,
        Context context
    ) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void setRequestOptions(RequestOptions requestOptions) {
        // Plain options are copied into a new AppRequestOptions before being stored, so the stored
        // default is always this subclass; an AppRequestOptions passes through unchanged.
        if(requestOptions instanceof AppRequestOptions)
            super.setRequestOptions(requestOptions);
        else
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
    }

    @Override
    public final RequestBuilder as(Class c) {
        // Passes the inherited glide and context fields. The casts in the methods below hold only when the
        // base returns a builder created here.
        return new AppRequestBuilder(glide, this, c, context);
    }

    @Override
    public final RequestBuilder load(Object o) {
        return (AppRequestBuilder) super.load(o);
    }

    @Override
    public final RequestBuilder load(File o) {
        return (AppRequestBuilder) super.load(o);
    }

    @Override
    public final RequestBuilder downloadOnly() {
        return (AppRequestBuilder) super.downloadOnly();
    }

    @Override
    public final RequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    @Override
    public final RequestBuilder load(Integer o) {
        return (AppRequestBuilder) super.load(o);
    }

    @Override
    public final RequestBuilder asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    @Override
    public final RequestBuilder load(Drawable o) {
        return (AppRequestBuilder) super.load(o);
    }
}
