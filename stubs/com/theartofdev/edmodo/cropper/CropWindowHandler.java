// Stand-in for the image cropper's CropWindowHandler (com.theartofdev.edmodo:android-image-cropper,
// an AAR): the limits of the crop result.
package com.theartofdev.edmodo.cropper;

public final class CropWindowHandler {
    public float mMaxCropResultWidth = 99999;
    public float mMaxCropResultHeight = 99999;
}
