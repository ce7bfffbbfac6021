/*
 * Acts on one indexed slot of NoteWithPhotosFragment when a dialog button is pressed, with mode
 * choosing the action. The fragment keeps each slot in parallel arrays: fileUris and fileNames for
 * files, and imageFiles, imagePaths and imageUris for images. The branches clear or read the
 * entries at index together, so the arrays stay aligned.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.content.Intent;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;

import java.io.File;

/**
 * Dialog button handler for a file or image slot: clears a chosen file,
 * opens the image editor for an image, or removes an image.
 */
public final class PhotoSlotClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final NoteWithPhotosFragment fragment;
    /**
     * Index into every per-slot array; an index outside them throws.
     */
    public final int index;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                this.fragment.fileUris[this.index] = null;
                this.fragment.fileNames[this.index] = null;
                this.fragment.fileChooseViewsFinal[this.index].setText(R.string.sewing_supply_fabrics_file_choose);
                return;
            case 1:
                int defaultMode = NoteWithPhotosFragment.DEFAULT_MODE;
                NoteWithPhotosFragment noteWithPhotosFragment = this.fragment;
                int slotIndex = this.index;
                try {
                    Intent intent = new Intent(noteWithPhotosFragment.getActivity(), ManipulateImageActivity.class);
                    // A null suffix makes createTempFile append ".tmp". The file is therefore
                    // named from the current seconds, ".jpg", a random part and ".tmp", and placed
                    // in the activity's cache directory.
                    File createTempFile = File.createTempFile(AppUtils.getInstance().nowSeconds() + ".jpg", null, noteWithPhotosFragment.getActivity().getCacheDir());
                    // Scheduled for deletion when the virtual machine exits, so the cache file is
                    // not left behind afterwards.
                    createTempFile.deleteOnExit();
                    intent.putExtra("file", createTempFile);
                    intent.putExtra("image", noteWithPhotosFragment.imageUris[slotIndex]);
                    // Each slot has its own request code, which lets the result be matched back to
                    // this slot.
                    noteWithPhotosFragment.startActivityForResult(intent, noteWithPhotosFragment.imageRequestCodes[slotIndex]);
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            case 2:
                // The main image is cleared only when it is the same file as this slot's, and this
                // check runs before the slot is emptied, while the comparison is still possible.
                if (this.fragment.imageFiles[this.index] != null && this.fragment.mainImageFile != null && this.fragment.imageFiles[this.index].equals(this.fragment.mainImageFile)) {
                    this.fragment.mainImageFile = null;
                }
                this.fragment.imageFiles[this.index] = null;
                this.fragment.imagePaths[this.index] = null;
                this.fragment.imageUris[this.index] = null;
                // The main image is refreshed first, then the slots are redrawn from the cleared
                // arrays.
                this.fragment.updateMainImage(null);
                this.fragment.updateImageSlots();
                return;
            default:
                if (this.fragment.imageFiles[this.index] != null && this.fragment.mainImageFile != null && this.fragment.imageFiles[this.index].equals(this.fragment.mainImageFile)) {
                    this.fragment.mainImageFile = null;
                }
                this.fragment.imageFiles[this.index] = null;
                this.fragment.imagePaths[this.index] = null;
                this.fragment.imageUris[this.index] = null;
                this.fragment.updateMainImage(null);
                this.fragment.updateImageSlots();
                return;
        }
    }

    /**
     * The argument order is fragment, index, mode.
     */
    public PhotoSlotClickListener(NoteWithPhotosFragment noteWithPhotosFragment, int i, int i2) {
        this.mode = i2;
        this.fragment = noteWithPhotosFragment;
        this.index = i;
    }
}
