// Stand-in for Glide's ViewTarget (com.github.bumptech.glide:glide, an AAR): a target that is a
// view. It is kept in the view's tags so that a new request for the view replaces the old one.
package com.bumptech.glide.request.target;

import android.view.View;

public abstract class ViewTarget<T extends View, Z> implements Target<Z> {

    /** The tag key under which a view keeps its target. */
    public static final int TAG_ID = 0x7effff01;

    protected final T view;

    public ViewTarget(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }
}
