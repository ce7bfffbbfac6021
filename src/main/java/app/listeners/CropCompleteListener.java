package app.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.theartofdev.edmodo.cropper.CropImageView;

import app.background.ServerTask;
import app.log.AppResourceHolder;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;

/**
 * Told when the image editor has cropped its image (action 6). A cropped bitmap is saved into the
 * editor's output file by ServerTask kind 7, which then returns the file and closes the editor; a
 * failed crop cancels and closes the editor at once.
 */
public final class CropCompleteListener implements CropImageView.OnCropImageCompleteListener {
    public final ManipulateImageActivity activity;
    public final int action;
    public final ProgressDialog dialog;

    public CropCompleteListener(ManipulateImageActivity activity, int action, ProgressDialog dialog) {
        this.activity = activity;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        if (result.isSuccessful() && result.getBitmap() != null) {
            // ServerTask reads its parameters as a Bitmap array.
            new ServerTask(activity, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new Bitmap[]{result.getBitmap()});
            return;
        }
        if (result.getError() != null) {
            AppResourceHolder.getInstance().logException(result.getError());
        }
        dialog.dismiss();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
