/*
 * Handles a choice in the gallery's image dialog for one page. Action 0 saves the image and any
 * other action passes the position to activity.shareImage. Saving first picks a source file into
 * activity.sourceFile, then opens the system create-document picker, leaving the chosen file in
 * that field while the picker is open.
 */
package app.imagegallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.io.File;

public final class GalleryDialogClickListener implements DialogInterface.OnClickListener {
    public final ImageGalleryActivity activity;
    public final int position;
    public final int action;

    public GalleryDialogClickListener(ImageGalleryActivity theActivity, int thePosition, int theAction) {
        activity=theActivity;
        position=thePosition;
        action=theAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: //save to filesystem
                try {
                    // Cleared first so that a file from an earlier save is not reused when this
                    // page has none.
                    activity.sourceFile=null;
                    // In file mode the activity's own file array is the only source.
                    if (activity.showingFiles) {
                        File file=activity.files[position];
                        if (file!=null && file.exists() && file.isFile()) {
                            activity.sourceFile=file;
                        }
                    } else {
                        // In id mode the synced photo file for the page's id is preferred, and the
                        // file that the page's download target stored in the adapter is the
                        // fallback; each candidate must exist and be a regular file.
                        File file=SyncManager.getInstance().getPhotoFile(activity.photoIds[position], false, false);
                        if (file!=null && file.exists() && file.isFile()) {
                            activity.sourceFile=file;
                        } else if (activity.adapter.downloadedFiles!=null && activity.adapter.downloadedFiles.containsKey(position) && ((File) activity.adapter.downloadedFiles.get(position)).exists() && ((File) activity.adapter.downloadedFiles.get(position)).isFile()) {
                            activity.sourceFile=(File) activity.adapter.downloadedFiles.get(position);
                        }
                    }

                    if (activity.sourceFile!=null) {
                        Intent intent=new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/jpeg");
                        // The suggested name is the app name, a space, the current time formatted
                        // by AppUtils, and ".jpg".
                        intent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name)+" "+AppUtils.getInstance().formatDate(AppUtils.nowSeconds(), false, false, true, false, false)+".jpg");

                        // The activity's onActivityResult receives the picked location under
                        // request code 5317.
                        activity.startActivityForResult(intent, 5317);
                    } else {
                        // With no usable file, no picker opens and the user only sees a long
                        // toast.
                        Toast.makeText(activity, R.string.image_gallery_save_image_not_available, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Errors are logged, not shown to the user.
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            default:
                activity.shareImage(position);
                break;
        }
    }

}
