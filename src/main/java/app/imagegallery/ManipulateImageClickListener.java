/*
 * One listener class serves four buttons of the image editing screen, with the action code
 * choosing the behaviour. 0 toggles the shape overlay and the crop window's fixed 1:1 ratio, 1
 * cancels and closes the screen, 2 rotates the image by 90 degrees, and any other value starts an
 * asynchronous crop under a non-cancelable progress dialog. The crop result goes to a
 * CropCompleteListener that is given the activity, the code 6 and that dialog.
 */
package app.imagegallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropOverlayView;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;

import app.listeners.CropCompleteListener;
import app.log.AppResourceHolder;

public final class ManipulateImageClickListener implements View.OnClickListener {
    public final ManipulateImageActivity activity;
    public final int action;

    public ManipulateImageClickListener(ManipulateImageActivity theActivity, int actionIn) {
        activity=theActivity;
        action=actionIn;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: //toggle aspect lock
                // The flag is flipped before updateShapeOverlay so the overlay redraws for the new
                // state.
                activity.overlayEnabled=!activity.overlayEnabled;
                activity.updateShapeOverlay();
                // Both branches set a 1:1 ratio and differ only in setFixedAspectRatio, so
                // enabling locks the crop window to a square and disabling frees it.
                if (activity.overlayEnabled) {
                    CropImageView cropView=activity.cropView;
                    CropOverlayView overlay=cropView.mCropOverlayView;
                    overlay.setAspectRatioX(1);
                    overlay.setAspectRatioY(1);
                    cropView.setFixedAspectRatio(true);
                } else {
                    CropImageView cropView=activity.cropView;
                    CropOverlayView overlay=cropView.mCropOverlayView;
                    overlay.setAspectRatioX(1);
                    overlay.setAspectRatioY(1);
                    cropView.setFixedAspectRatio(false);
                }
                break;
            case 1: //cancel
                // Setting RESULT_CANCELED before finish tells the caller that no image was
                // produced.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 2: //rotate image
                // Each click adds 90 degrees of rotation, and the overlay is refreshed afterwards.
                activity.cropView.rotateImage(90);
                activity.updateShapeOverlay();
                break;
            default: //save image:
                try {
                    ProgressDialog dialog=new ProgressDialog(activity, R.style.ProgressDialogStyle);
                    dialog.setCancelable(false);
                    dialog.setTitle(R.string.manipulate_image_progress_title);
                    dialog.setMessage(activity.getString(R.string.manipulate_image_progress_sizing));
                    dialog.show();
                    dialog.setCancelable(false);

                    // The listener must be set before getCroppedImageAsync starts so that it
                    // receives the result; it also gets the dialog along with code 6.
                    activity.cropView.setOnCropImageCompleteListener(new CropCompleteListener(activity, 6, dialog));
                    activity.cropView.getCroppedImageAsync();

                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    // On failure only the result is set to canceled, and the screen stays open.
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                break;
        }
    }
}
