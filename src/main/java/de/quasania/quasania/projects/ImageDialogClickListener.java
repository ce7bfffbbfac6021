/*
 * Handles dialog clicks for one photo slot of a ProjectSectionView, with action picking the
 * operation. Action 0 resets the sewing piece type state at that position, 1 opens
 * ManipulateImageActivity on the photo, and 2 or any other value removes the photo.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.content.Intent;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

import de.quasania.quasania.imagegallery.ManipulateImageActivity;

import java.io.File;

public final class ImageDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ProjectSectionView owner;
    public final int position;

    public ImageDialogClickListener(final ProjectSectionView owner, final int position, final int action) {
        this.action=action;
        this.owner=owner;
        this.position=position;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch(this.action) {
            case 0:
                this.owner.projectFragment.setSewingPieceTypeState(this.position, false);
                break;
            case 1:
                final ProjectFragment fragment = this.owner.projectFragment;
                try {
                    // Stored on the owner before launching, so it is already set when the result
                    // for cropImageRequest comes back.
                    this.owner.pendingPhotoIndex = this.position;
                    final Intent intent = new Intent(fragment.getActivity(), ManipulateImageActivity.class);
                    final File cacheDir = fragment.getActivity().getCacheDir();
                    // The output file goes in the activity's cache directory with a name that
                    // starts with the current seconds plus .jpg; because the suffix is null,
                    // createTempFile appends .tmp.
                    final File photoFile = File.createTempFile(AppUtils.getInstance().nowSeconds() + ".jpg", null, cacheDir);
                    photoFile.deleteOnExit();
                    intent.putExtra("file", photoFile);
                    intent.putExtra("image", this.owner.photoUris[this.position]);
                    fragment.startActivityForResult(intent, this.owner.cropImageRequest);
                }
                catch(final Exception exception) {
                    AppResourceHolder.getInstance().logException(exception);
                }
                break;
            case 2:
                this.owner.removePhoto(this.position);
                break;
            default:
                this.owner.removePhoto(this.position);
        }
    }

}
