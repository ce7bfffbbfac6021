// Stand-in for Glide's RequestOptions (com.github.bumptech.glide:glide, an AAR).
package com.bumptech.glide.request;

public class RequestOptions extends BaseRequestOptions<RequestOptions> {

    /**
     * A new object per call; Glide caches one.
     */
    public static RequestOptions centerCropTransform() {
        return new RequestOptions().centerCrop();
    }

    public static RequestOptions circleCropTransform() {
        return new RequestOptions().circleCrop();
    }

    public static RequestOptions centerInsideTransform() {
        return new RequestOptions().centerInside();
    }
}
