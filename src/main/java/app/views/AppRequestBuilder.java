package app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import bitmap.ImageTransformation;
import bitmap.ScalingStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import engine.CacheStrategy;
import load.CacheKey;
import load.ResourceTransformation;
import request.BaseImageOptions;
import request.ImageListener;

import java.io.File;

/**
 * Every override casts the base result to AppRequestBuilder so chains stay on this type. If the
 * base returns a different builder, a ClassCastException is thrown.
 */
public final class AppRequestBuilder extends RequestBuilder
{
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
    J(Object o)
    {
        // Both J and H route to K, so an Object and a File are loaded through the same path.
        return (AppRequestBuilder) super.K(o);
    }
    @Override
    public final RequestBuilder
    H(File o)
    {
        return (AppRequestBuilder) super.K(o);
    }
    @Override
    public final RequestBuilder
    C(RequestBuilder requestBuilder)
    {
        return (AppRequestBuilder) super.C(requestBuilder);
    }
    @Override
    public final RequestBuilder
    M(RequestBuilder requestBuilder)
    {
        return (AppRequestBuilder) super.M(requestBuilder);
    }
    @Override
    public final RequestBuilder
    G(Drawable drawable)
    {
        return (AppRequestBuilder) super.G(drawable);
    }
    @Override
    public final RequestBuilder
    I(Integer o)
    {
        return (AppRequestBuilder) super.I(o);
    }
    @Override
    public final RequestBuilder
    F(ImageListener c) {
        return (AppRequestBuilder) super.F(c);
    }
    @Override
    public final RequestBuilder
    y(ImageListener c) {
        return (AppRequestBuilder) super.y(c);
    }
    @Override
    public final RequestBuilder
    B_2()
    {
        return (AppRequestBuilder)super.B_2();
    }

    @Override
    public final RequestBuilder
    z_3(BaseImageOptions requestOptions)
    {
        return (AppRequestBuilder) super.z_3(requestOptions);
    }

    @Override
    public final BaseImageOptions a(BaseImageOptions requestOptions) {
        // a and z_3 share one implementation, as do c_3, B_2 and clone.
        return (AppRequestBuilder)super.z_3(requestOptions);
    }
    @Override
    public final BaseImageOptions c_3() {
        return (AppRequestBuilder)super.B_2();
    }
    @Override
    public final BaseImageOptions d(Class clazz) {
        return (AppRequestBuilder) super.d(clazz);
    }
    @Override
    public final BaseImageOptions e(CacheStrategy cacheStrategy) {
        return (AppRequestBuilder) super.e(cacheStrategy);
    }
    @Override
    public final BaseImageOptions f(ScalingStrategy strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }
    @Override
    public final BaseImageOptions g() {
        return (AppRequestBuilder) super.g();
    }
    @Override
    public final BaseImageOptions q(ResourceTransformation transformation, ScalingStrategy strategy) {
        return (AppRequestBuilder) super.q(transformation, strategy);
    }
    @Override
    public final BaseImageOptions r(CacheKey key) {
        return (AppRequestBuilder) super.r(key);
    }
    @Override
    public final BaseImageOptions s(boolean skip) {
        // The argument is ignored and true is always passed.
        return (AppRequestBuilder) super.s(true);
    }
    @Override
    public final BaseImageOptions i() {
        // Sets W and returns this without calling the base method.
        W = true;
        return this;
    }
    @Override
    public final BaseImageOptions j() {
        return (AppRequestBuilder) super.j();
    }
    @Override
    public final BaseImageOptions k() {
        return (AppRequestBuilder) super.k();
    }
    @Override
    public final BaseImageOptions l() {
        return (AppRequestBuilder) super.l();
    }
    @Override
    public final BaseImageOptions n(int width, int height) {
        return (AppRequestBuilder) super.n(width, height);
    }
    @Override
    public final BaseImageOptions o() {
        return (AppRequestBuilder)super.o();
    }
    @Override
    public final BaseImageOptions v(ImageTransformation transformation) {
        // Calls t with true as the second argument instead of a base v.
        return (AppRequestBuilder) t(transformation, true);
    }
    @Override
    public final BaseImageOptions x() {
        return (AppRequestBuilder) super.x();
    }
    @Override
    public final Object clone() {
        return (AppRequestBuilder)super.B_2();
    }

}
