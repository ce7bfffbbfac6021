// Stand-in for the image cropper's CropOverlayView (com.theartofdev.edmodo:android-image-cropper,
// an AAR): the crop window's aspect ratio and limits. It draws nothing.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the aspect ratio and fixed flag that CropImageView reads when it crops; the setters only
 * store them, unlike the library, which also resets and redraws the crop window.
 */
public class CropOverlayView extends View {

    public final CropWindowHandler mCropWindowHandler = new CropWindowHandler();
    int aspectRatioX = 1;
    int aspectRatioY = 1;
    boolean fixAspectRatio;

    public CropOverlayView(Context context) {
        super(context);
    }

    public void setAspectRatioX(int aspectRatioX) {
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
    }

    public void setAspectRatioY(int aspectRatioY) {
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }
}
