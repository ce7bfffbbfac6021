// Stand-in for Glide's BaseRequestOptions (com.github.bumptech.glide:glide, an AAR): the
// placeholder, error image, size and transformation of a request.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Key;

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

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T placeholder(int resourceId) {
        placeholderId = resourceId;
        placeholderDrawable = null;
        return self();
    }

    public T placeholder(Drawable drawable) {
        placeholderDrawable = drawable;
        placeholderId = 0;
        return self();
    }

    public T error(int resourceId) {
        errorId = resourceId;
        errorDrawable = null;
        return self();
    }

    public T error(Drawable drawable) {
        errorDrawable = drawable;
        errorId = 0;
        return self();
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
        return self();
    }

    public Transform getTransform() {
        return transform;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T clone() {
        try {
            return (T) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
