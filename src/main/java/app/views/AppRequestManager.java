package app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import manager.ImageLifecycle;
import manager.RequestTreeNode;
import model.ImageRequest;
import request.ImageOptions;

public final class AppRequestManager extends RequestManager {
    public AppRequestManager(
        Glide glide,
        ImageLifecycle lifecycle,
        RequestTreeNode treeNode,
        Context context
    ) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void x(ImageOptions requestOptions) {
        // Any other options type is wrapped in a new AppRequestOptions first, so the base only
        // ever receives this subtype here.
        if(requestOptions instanceof AppRequestOptions)
            super.x(requestOptions);
        else
            super.x(new AppRequestOptions().a(requestOptions));
    }

    @Override
    public final RequestBuilder l(Class c) {
        // Passes the inherited b and s fields. The casts in the methods below hold only when the
        // base returns a builder created here.
        return new AppRequestBuilder(b, this, c, s);
    }

    @Override
    public final RequestBuilder u(ImageRequest o) {
        return (AppRequestBuilder) super.u(o);
    }

    @Override
    public final RequestBuilder s(File o) {
        return (AppRequestBuilder) super.s(o);
    }

    @Override
    public final RequestBuilder o() {
        return (AppRequestBuilder) super.o();
    }

    @Override
    public final RequestBuilder n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public final RequestBuilder t(Integer o) {
        return (AppRequestBuilder) super.t(o);
    }

    @Override
    public final RequestBuilder m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public final RequestBuilder r(Drawable o) {
        return (AppRequestBuilder) super.r(o);
    }
}
