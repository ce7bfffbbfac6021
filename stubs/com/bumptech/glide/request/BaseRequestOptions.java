// Stand-in for Glide's BaseRequestOptions (com.github.bumptech.glide:glide, an AAR): the
// placeholder, error image, size and transformation of a request.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> implements Cloneable {

    /** The shape an image is given before it is shown. */
    public enum Transform { NONE, CENTER_CROP, CENTER_INSIDE, FIT_CENTER, CIRCLE_CROP }

    protected int placeholderId;
    protected Drawable placeholderDrawable;
    protected int errorId;
    protected Drawable errorDrawable;
    protected int overrideWidth = -1;
    protected int overrideHeight = -1;
    protected boolean skipMemoryCache;
    protected Transform transform = Transform.NONE;
    protected Key signature;
    protected Transformation<?> transformation;
    protected Map<Option<?>, Object> options = new HashMap<>();
    protected boolean isLocked;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return self();
    }

    public T skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return self();
    }

    /** Marks the request's source as changed; the stand-in keeps no cache, so it only holds it. */
    public T signature(Key key) {
        signature = key;
        return self();
    }

    public T centerCrop() {
        transform = Transform.CENTER_CROP;
        return self();
    }

    public T centerInside() {
        transform = Transform.CENTER_INSIDE;
        return self();
    }

    public T fitCenter() {
        transform = Transform.FIT_CENTER;
        return self();
    }

    public T circleCrop() {
        transform = Transform.CIRCLE_CROP;
        return self();
    }

    public T dontTransform() {
        transform = Transform.NONE;
        return self();
    }

    /**
     * The argument is ignored, as in decode(...) below; Glide stores both on the options.
     */
    public T diskCacheStrategy(DiskCacheStrategy strategy) {
        return self();
    }

    public T decode(Class<?> resourceClass) {
        return self();
    }

    public <Y> T set(Option<Y> option, Y value) {
        options.put(option, value);
        return self();
    }

    public T downsample(DownsampleStrategy strategy) {
        return set(DownsampleStrategy.OPTION, strategy);
    }

    /** The optional forms apply only to images of a type the transformation knows; here: the same. */
    public T optionalCenterCrop() {
        return centerCrop();
    }

    public T optionalCenterInside() {
        return centerInside();
    }

    public T optionalCircleCrop() {
        return circleCrop();
    }

    public T optionalFitCenter() {
        return fitCenter();
    }

    public T transform(Transformation<?> transformation) {
        return transform(transformation, true);
    }

    /** A custom transformation; the stand-in keeps it but shows the image untransformed. */
    protected T transform(Transformation<?> transformation, boolean isRequired) {
        this.transformation = transformation;
        transform = Transform.NONE;
        return self();
    }

    /**
     * Only sets a flag: unlike Glide, where changing locked options throws IllegalStateException,
     * nothing here checks it.
     */
    public T lock() {
        isLocked = true;
        return self();
    }

    /**
     * Glide's autoClone makes later changes work on a copy instead of throwing; here it only
     * locks.
     */
    public T autoClone() {
        return lock();
    }

    /** Takes over every option that is set in o. */
    public T apply(BaseRequestOptions<?> o) {
        if (o.placeholderId != 0 || o.placeholderDrawable != null) {
            placeholderId = o.placeholderId;
            placeholderDrawable = o.placeholderDrawable;
        }
        if (o.errorId != 0 || o.errorDrawable != null) {
            errorId = o.errorId;
            errorDrawable = o.errorDrawable;
        }
        if (o.overrideWidth != -1 || o.overrideHeight != -1) {
            overrideWidth = o.overrideWidth;
            overrideHeight = o.overrideHeight;
        }
        if (o.skipMemoryCache) {
            skipMemoryCache = true;
        }
        if (o.transform != Transform.NONE) {
            transform = o.transform;
        }
        if (o.transformation != null) {
            transformation = o.transformation;
        }
        if (o.signature != null) {
            signature = o.signature;
        }
        options.putAll(o.options);
        return self();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T clone() {
        try {
            BaseRequestOptions<?> copy = (BaseRequestOptions<?>) super.clone();
            copy.options = new HashMap<>(options);
            copy.isLocked = false;
            return (T) copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
