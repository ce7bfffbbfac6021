/*
 * Glide RequestOptions subclass whose overrides call the inherited option method and cast the
 * result back, so option chains return AppRequestOptions. AppRequestManager.setRequestOptions
 * stores only this type and converts plain options by calling apply on a fresh instance.
 */
package app.views;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {

    /**
     * Copies each option set in the given object onto this instance and returns it, so a fresh
     * AppRequestOptions becomes an equivalent of the plain options passed in.
     */
    @Override
    public final AppRequestOptions apply(BaseRequestOptions requestOptions) {
        return (AppRequestOptions) super.apply(requestOptions);
    }
    /**
     * autoClone locks this instance, so later setter calls work on a clone rather than changing
     * it; the clone override keeps that clone's type.
     */
    @Override
    public final AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }
    @Override
    public final AppRequestOptions decode(Class clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }
    @Override
    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy cacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(cacheStrategy);
    }
    @Override
    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }
    @Override
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }
    /**
     * Stores strategy as the value for the given option key, replacing any value already set for
     * that key.
     */
    @Override
    public final AppRequestOptions set(Option transformation, Object strategy) {
        return (AppRequestOptions) super.set(transformation, strategy);
    }
    @Override
    public final AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }
    @Override
    public final AppRequestOptions skipMemoryCache(boolean skip) {
        // The argument is passed through to the base method.
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }
    /**
     * isLocked is the inherited flag the base setters check before allowing a change.
     */
    @Override
    public final AppRequestOptions lock() {
        // Sets isLocked and returns this directly without calling the base method.
        isLocked = true;
        return this;
    }
    @Override
    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }
    @Override
    public final AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }
    @Override
    public final AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }
    /**
     * Sets the decode target size in pixels; Glide decodes to this size instead of the target
     * view's size.
     */
    @Override
    public final AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }
    @Override
    public final AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.optionalFitCenter();
    }
    /**
     * True marks the transformation as required, in contrast to the optional... methods above.
     */
    @Override
    public final AppRequestOptions transform(Transformation transformation) {
        // Calls transform with true as the second argument instead of the base transform.
        return (AppRequestOptions) transform(transformation, true);
    }
    @Override
    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }
    @Override
    public final AppRequestOptions clone() {
        // clone delegates to the base clone, so both return the same kind of copy.
        return (AppRequestOptions)super.clone();
    }
}
