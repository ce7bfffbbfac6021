package app.views;

import bitmap.ImageTransformation;
import bitmap.ScalingStrategy;
import engine.CacheStrategy;
import load.CacheKey;
import load.ResourceTransformation;
import request.BaseImageOptions;
import request.ImageOptions;

/**
 * Each override casts the base result to AppRequestOptions so chained calls keep this type. A cast
 * throws ClassCastException if the base returns any other type.
 */
public final class AppRequestOptions extends ImageOptions {

    @Override
    public final AppRequestOptions a(BaseImageOptions requestOptions) {
        return (AppRequestOptions) super.a(requestOptions);
    }
    @Override
    public final BaseImageOptions b() {
        return (AppRequestOptions) super.b();
    }
    @Override
    public final BaseImageOptions c_3() {
        return (AppRequestOptions) super.c_3();
    }
    @Override
    public final BaseImageOptions d(Class clazz) {
        return (AppRequestOptions) super.d(clazz);
    }
    @Override
    public final BaseImageOptions e(CacheStrategy cacheStrategy) {
        return (AppRequestOptions) super.e(cacheStrategy);
    }
    @Override
    public final BaseImageOptions f(ScalingStrategy strategy) {
        return (AppRequestOptions) super.f(strategy);
    }
    @Override
    public final BaseImageOptions g() {
        return (AppRequestOptions) super.g();
    }
    @Override
    public final BaseImageOptions q(ResourceTransformation transformation, ScalingStrategy strategy) {
        return (AppRequestOptions) super.q(transformation, strategy);
    }
    @Override
    public final BaseImageOptions r(CacheKey key) {
        return (AppRequestOptions) super.r(key);
    }
    @Override
    public final BaseImageOptions s(boolean skip) {
        // The argument is ignored and true is always passed.
        return (AppRequestOptions) super.s(true);
    }
    @Override
    public final BaseImageOptions i() {
        // Sets W and returns this directly without calling the base method.
        W = true;
        return this;
    }
    @Override
    public final BaseImageOptions j() {
        return (AppRequestOptions) super.j();
    }
    @Override
    public final BaseImageOptions k() {
        return (AppRequestOptions) super.k();
    }
    @Override
    public final BaseImageOptions l() {
        return (AppRequestOptions) super.l();
    }
    @Override
    public final BaseImageOptions n(int width, int height) {
        return (AppRequestOptions) super.n(width, height);
    }
    @Override
    public final BaseImageOptions o() {
        return (AppRequestOptions)super.o();
    }
    @Override
    public final BaseImageOptions v(ImageTransformation transformation) {
        // Calls t with true as the second argument instead of a base v.
        return (AppRequestOptions) t(transformation, true);
    }
    @Override
    public final BaseImageOptions x() {
        return (AppRequestOptions) super.x();
    }
    @Override
    public final Object clone() {
        // clone delegates to c_3, so both return the same kind of copy.
        return (AppRequestOptions)super.c_3();
    }
}
