/*
 * Glide request builder whose overrides forward each call to the inherited RequestBuilder method
 * and cast the result back to AppRequestBuilder, so a chain of option calls keeps this type.
 * AppRequestManager.as creates these builders, and its load and as* methods return them.
 * AppRequestOptions repeats the same option overrides for standalone option objects.
 */
package app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public final class AppRequestBuilder extends RequestBuilder
{
    /**
     * transcodeClass is the result type the built request produces; AppRequestManager passes in
     * the class given to its as method.
     */
    public AppRequestBuilder(
        Glide glide,
        RequestManager requestManager,
        Class transcodeClass,
        Context context
    ) {
        super(glide, requestManager, transcodeClass, context);
    }
    @Override
    public final RequestBuilder
    load(Object o)
    {
        // Both load(Object) and load(File) take the same path, so an Object and a File are loaded alike.
        return (AppRequestBuilder) super.load(o);
    }
    @Override
    public final RequestBuilder
    load(File o)
    {
        // The cast to Object makes the call bind to the base load(Object) overload rather than the
        // base load(File).
        return (AppRequestBuilder) super.load((Object) o);
    }
    @Override
    public final RequestBuilder
    thumbnail(RequestBuilder requestBuilder)
    {
        // The given builder runs as a thumbnail request alongside this one; error at the next
        // override supplies a builder used when this request fails.
        return (AppRequestBuilder) super.thumbnail(requestBuilder);
    }
    @Override
    public final RequestBuilder
    error(RequestBuilder requestBuilder)
    {
        return (AppRequestBuilder) super.error(requestBuilder);
    }
    @Override
    public final RequestBuilder
    load(Drawable drawable)
    {
        return (AppRequestBuilder) super.load(drawable);
    }
    @Override
    public final RequestBuilder
    load(Integer o)
    {
        return (AppRequestBuilder) super.load(o);
    }
    @Override
    public final RequestBuilder
    listener(RequestListener c) {
        // listener replaces any listeners set earlier on this builder, while addListener below
        // appends to them.
        return (AppRequestBuilder) super.listener(c);
    }
    @Override
    public final RequestBuilder
    addListener(RequestListener c) {
        return (AppRequestBuilder) super.addListener(c);
    }
    @Override
    public final RequestBuilder
    apply(BaseRequestOptions requestOptions)
    {
        // Merges the given options into this builder's own; the argument is not cast, so plain
        // RequestOptions are accepted.
        return (AppRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public final RequestBuilder decode(Class clazz) {
        return (AppRequestBuilder) super.decode(clazz);
    }
    @Override
    public final RequestBuilder diskCacheStrategy(DiskCacheStrategy cacheStrategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(cacheStrategy);
    }
    @Override
    public final RequestBuilder downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.downsample(strategy);
    }
    @Override
    public final RequestBuilder fitCenter() {
        return (AppRequestBuilder) super.fitCenter();
    }
    @Override
    public final RequestBuilder set(Option transformation, Object strategy) {
        return (AppRequestBuilder) super.set(transformation, strategy);
    }
    @Override
    public final RequestBuilder signature(Key key) {
        return (AppRequestBuilder) super.signature(key);
    }
    @Override
    public final RequestBuilder skipMemoryCache(boolean skip) {
        // The argument is passed through to the base method.
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }
    /**
     * isLocked is the inherited flag the base option setters check before changing this builder.
     */
    @Override
    public final RequestBuilder lock() {
        // Sets isLocked and returns this without calling the base method.
        isLocked = true;
        return this;
    }
    @Override
    public final RequestBuilder optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }
    @Override
    public final RequestBuilder optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }
    @Override
    public final RequestBuilder optionalCircleCrop() {
        return (AppRequestBuilder) super.optionalCircleCrop();
    }
    @Override
    public final RequestBuilder override(int width, int height) {
        // width and height are the target size in pixels that Glide decodes to, instead of the
        // view's measured size.
        return (AppRequestBuilder) super.override(width, height);
    }
    @Override
    public final RequestBuilder optionalFitCenter() {
        return (AppRequestBuilder)super.optionalFitCenter();
    }
    /**
     * The two-argument transform is the inherited one; passing true marks the transformation as
     * required, unlike the optional... methods above.
     */
    @Override
    public final RequestBuilder transform(Transformation transformation) {
        // Calls transform with true as the second argument instead of the base transform.
        return (AppRequestBuilder) transform(transformation, true);
    }
    @Override
    public final RequestBuilder dontTransform() {
        return (AppRequestBuilder) super.dontTransform();
    }
    @Override
    public final RequestBuilder clone() {
        // Returning the copy typed as AppRequestBuilder lets the casts above hold when the base
        // hands back a clone.
        return (AppRequestBuilder)super.clone();
    }

}
