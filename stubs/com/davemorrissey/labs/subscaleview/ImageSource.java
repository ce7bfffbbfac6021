// Stand-in for the subsampling image view's ImageSource (com.davemorrissey.labs:
// subsampling-scale-image-view, an AAR): where the view's image comes from.
package com.davemorrissey.labs.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

public final class ImageSource {

    private final Uri uri;
    private final Bitmap bitmap;
    private final Integer resource;

    private ImageSource(Uri uri, Bitmap bitmap, Integer resource) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.resource = resource;
    }

    /**
     * The only factory here, so bitmap and resource stay null.
     */
    public static ImageSource uri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri, null, null);
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Integer getResource() {
        return resource;
    }
}
