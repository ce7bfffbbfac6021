// Stand-in for Glide's ImageViewTarget (com.github.bumptech.glide:glide, an AAR): sets the
// placeholder, the image and the error image on an ImageView.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;

public class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> {

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        setDrawable(placeholder);
    }

    /**
     * Shows a Bitmap or Drawable at once, ignoring the transition Glide may animate; other types
     * change nothing.
     */
    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else if (resource instanceof Drawable) {
            setDrawable((Drawable) resource);
        }
    }
}
