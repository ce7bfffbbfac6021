/*
 * Turns a tap on one of a note's attachment slots into the matching next step: in edit mode it
 * opens an add, crop or remove dialog for images, or a document picker or replace prompt for
 * files; in view mode it shows the tapped image or opens the stored file. The listener keeps only
 * the fragment, the tapped slot and an action code, and reads and writes the fragment's shared
 * image and file state directly. Dialog buttons hand off to NoteDialogActionListener and
 * PhotoSlotClickListener, which carry out the chosen step. Action 0 handles file slots; any other
 * action code handles image slots.
 */
package de.quasania.quasania.notes;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.dialog.AlertDialogBuilder;

import de.quasania.quasania.R;

import java.io.File;

/**
 * One instance is bound to each slot view, so the slot and action are fixed when the listener is
 * created and never change.
 */
public final class NoteAttachmentClickListener implements View.OnClickListener {
    /**
     * Action 0 selects the file-slot branch; every other value falls into the image-slot default
     * branch.
     */
    public final int action;
    public final NoteWithPhotosFragment fragment;
    /**
     * Position of the tapped view in the layout; for image layouts 6 and 8 it is remapped before
     * it is used as an array index.
     */
    public final int slot;

    public NoteAttachmentClickListener(NoteWithPhotosFragment fragment, int slot, int action) {
        this.action = action;
        this.fragment = fragment;
        this.slot = slot;
    }

    @Override
    public final void onClick(View view) {
        int index = this.slot;
        NoteWithPhotosFragment noteWithPhotosFragment = this.fragment;
        switch (this.action) {
            default: {
                // Clears any earlier selection so a dialog opened for an occupied slot does not
                // act on a stale index; only the empty-slot path sets it again.
                noteWithPhotosFragment.selectedImageIndex = null;
                int layoutMode = noteWithPhotosFragment.visibleImageCount;
                // Slot positions differ from the image indices in layouts 6 and 8
                if (layoutMode == 6) {
                    // In layout 6, slots 0 to 2 keep their index and slots 3 to 7 are rotated, so
                    // tapping slot 5 opens image 3 and tapping slot 3 opens image 6.
                    switch (index) {
                        case 3:
                            index = 6;
                            break;
                        case 4:
                            index = 7;
                            break;
                        case 5:
                            index = 3;
                            break;
                        case 6:
                            index = 4;
                            break;
                        case 7:
                            index = 5;
                            break;
                        default:
                            break;
                    }
                } else if (layoutMode == 8) {
                    // In layout 8, slots 0 to 3 keep their index, slot 4 maps to image 8 and slots
                    // 5 to 8 each move down by one, so slot 6 becomes image 5.
                    switch (index) {
                        case 4:
                            index = 8;
                            break;
                        case 5:
                            index = 4;
                            break;
                        case 6:
                            index = 5;
                            break;
                        case 7:
                            index = 6;
                            break;
                        case 8:
                            index = 7;
                            break;
                        default:
                            break;
                    }
                }
                if (noteWithPhotosFragment.editModeFlag) {
                    // A null file means the slot is empty, so the tap offers to add an image
                    // instead of editing one.
                    if (noteWithPhotosFragment.imageFiles[index] == null) {
                        // Capacity is the feature limit plus one, so with a limit of 3 the add
                        // dialog appears while at most 3 images are selected; at 4, 1 + 3 - 4 = 0
                        // and an upgrade dialog is shown instead.
                        if (1 + SyncManager.getInstance().getFeatureLimit() - noteWithPhotosFragment.countSelectedImages() > 0) {
                            // The new image goes into the slot that findFreeImageSlot returns, not
                            // necessarily the tapped index.
                            noteWithPhotosFragment.selectedImageIndex = noteWithPhotosFragment.findFreeImageSlot();
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteWithPhotosFragment.getContext());
                            alertDialogBuilder.setTitle(R.string.choose_image_dialog_header_add_image);
                            alertDialogBuilder.setMessage(R.string.choose_image_dialog);
                            // Codes 10 and 11 make NoteDialogActionListener open the camera or the
                            // image picker.
                            alertDialogBuilder.setPositiveButton(R.string.choose_image_take_photo, new NoteDialogActionListener(noteWithPhotosFragment, 10));
                            alertDialogBuilder.setNegativeButton(R.string.choose_image_file, new NoteDialogActionListener(noteWithPhotosFragment, 11));
                            alertDialogBuilder.setCancelable(true);
                            alertDialogBuilder.show();
                        } else if (SyncManager.getInstance().isFeatureEnabled()) {
                            // Shown when the limit is reached but isFeatureEnabled is true; the
                            // message is filled in with the current capacity, limit plus one.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteWithPhotosFragment.getContext());
                            alertDialogBuilder.setTitle(R.string.notes_more_photos_special_dialog_title);
                            alertDialogBuilder.setMessage(String.format(noteWithPhotosFragment.getString(R.string.notes_more_photos_special_dialog_upgradable_text), 1 + SyncManager.getInstance().getFeatureLimit()));
                            alertDialogBuilder.setPositiveButton(R.string.learn_more, new NoteDialogActionListener(noteWithPhotosFragment, 12));
                            alertDialogBuilder.setNegativeButton(R.string.cancel_button, null);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        } else {
                            // Shown when the limit is reached and isFeatureEnabled is false; its
                            // button passes code 13, which NoteDialogActionListener handles in its
                            // default branch.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteWithPhotosFragment.getContext());
                            alertDialogBuilder.setTitle(R.string.notes_more_photos_special_dialog_title);
                            alertDialogBuilder.setMessage(R.string.notes_more_photos_special_dialog_text);
                            alertDialogBuilder.setPositiveButton(R.string.learn_more, new NoteDialogActionListener(noteWithPhotosFragment, 13));
                            alertDialogBuilder.setNegativeButton(R.string.cancel_button, null);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                    } else if (noteWithPhotosFragment.imageUris[index] != null) {
                        // An image that has a URI can be cropped (PhotoSlotClickListener action 1)
                        // or removed (action 2).
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteWithPhotosFragment.getContext());
                        alertDialogBuilder.setTitle(R.string.remove_or_crop_image_dialog_header_single_image);
                        alertDialogBuilder.setMessage(R.string.remove_or_crop_image_dialog_single_image);
                        alertDialogBuilder.setNegativeButton(R.string.remove_or_crop_image_dialog_single_image_crop, new PhotoSlotClickListener(noteWithPhotosFragment, index, 1));
                        alertDialogBuilder.setPositiveButton(R.string.remove_or_crop_image_dialog_single_image_remove, new PhotoSlotClickListener(noteWithPhotosFragment, index, 2));
                        alertDialogBuilder.setNeutralButton(R.string.cancel_button, null);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.show();
                    } else {
                        // An image without a URI can only be removed, through
                        // PhotoSlotClickListener action 3 after a yes.
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteWithPhotosFragment.getContext());
                        alertDialogBuilder.setTitle(R.string.remove_image_dialog_header_single_image);
                        alertDialogBuilder.setMessage(R.string.remove_image_dialog_single_image);
                        alertDialogBuilder.setPositiveButton(R.string.yes_button, new PhotoSlotClickListener(noteWithPhotosFragment, index, 3));
                        alertDialogBuilder.setNeutralButton(R.string.no_button, null);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.show();
                    }
                } else {
                    if (noteWithPhotosFragment.note != null) {
                        // Reload the images only when every stored image file is missing
                        boolean allMissing = true;
                        // The loop stops at the first entry that is null or still exists, so a
                        // reload happens only when every entry is non-null and missing; an empty
                        // array also counts as all missing.
                        for (File file : noteWithPhotosFragment.imageFiles) {
                            if (file == null || file.exists()) {
                                allMissing = false;
                                break;
                            }
                        }
                        if (allMissing) {
                            noteWithPhotosFragment.loadNoteImages(noteWithPhotosFragment.note, false);
                        }
                    }
                    // Uses the remapped index; an empty slot passes a null file to
                    // updateMainImage.
                    noteWithPhotosFragment.updateMainImage(noteWithPhotosFragment.imageFiles[index]);
                }
                return;
            }
            // File slots use the tapped slot directly as the index, without the layout remapping
            // used for images.
            case 0: {
                if (noteWithPhotosFragment.editModeFlag) {
                    try {
                        // An empty file slot opens the system document picker for any MIME type;
                        // the result arrives under that slot's own request code, so each slot can
                        // tell which result is its own.
                        if (noteWithPhotosFragment.fileUris[index] == null) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.OPEN_DOCUMENT");
                            intent.setType("*/*");
                            noteWithPhotosFragment.startActivityForResult(intent, noteWithPhotosFragment.fileRequestCodes[index]);
                            return;
                        }
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteWithPhotosFragment.getContext());
                        alertDialogBuilder.setTitle(R.string.my_sewing_supplies_pattern_file_dialog_title);
                        alertDialogBuilder.setMessage(R.string.my_sewing_supplies_pattern_file_dialog_message);
                        // Yes hands the slot to PhotoSlotClickListener action 0; No closes the
                        // dialog and changes nothing.
                        alertDialogBuilder.setPositiveButton(R.string.yes_button, new PhotoSlotClickListener(noteWithPhotosFragment, index, 0));
                        alertDialogBuilder.setNegativeButton(R.string.no_button, null);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.show();
                        return;
                    }
                    catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        return;
                    }
                }
                // In view mode the note is cast to one of two supply types chosen by mode; a
                // failed cast or lookup is caught by the outer handler and only logged.
                try {
                    Boolean fileExists;
                    if (noteWithPhotosFragment.mode == 6) {
                        fileExists = AppUtils.getInstance().fileExists(noteWithPhotosFragment.getActivity(), ((SewingPatternSewingSupply) noteWithPhotosFragment.note).getFileUri(noteWithPhotosFragment.getActivity(), index));
                    } else {
                        fileExists = AppUtils.getInstance().fileExists(noteWithPhotosFragment.getActivity(), ((FileSewingSupply) noteWithPhotosFragment.note).getFileUri(noteWithPhotosFragment.getActivity(), index));
                    }
                    // A null result is treated as if the file exists, so an open attempt still
                    // runs; only an explicit false shows the missing-file toast.
                    if (fileExists == null || fileExists.booleanValue()) {
                        try {
                            // Reads the URI again from the note instead of reusing the one passed
                            // to the existence check.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            if (noteWithPhotosFragment.mode == 6) {
                                intent.setData(((SewingPatternSewingSupply) noteWithPhotosFragment.note).getFileUri(noteWithPhotosFragment.getActivity(), index));
                            } else {
                                intent.setData(((FileSewingSupply) noteWithPhotosFragment.note).getFileUri(noteWithPhotosFragment.getActivity(), index));
                            }
                            intent.setFlags(1073741825);
                            noteWithPhotosFragment.startActivity(intent);
                            return;
                        }
                        catch (Exception e) {
                            // No app can handle the URI, or starting it failed: the user gets an
                            // OK-only dialog and the exception is logged.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(noteWithPhotosFragment.getContext());
                            alertDialogBuilder.setTitle(R.string.sewing_supply_fabrice_file_could_not_open_title);
                            alertDialogBuilder.setMessage(R.string.sewing_supply_fabrics_file_could_not_open);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton(R.string.ok_button, null);
                            alertDialogBuilder.show();
                            AppResourceHolder.getInstance().logException(e);
                            return;
                        }
                    }
                    // Reached only when fileExists returned false.
                    Toast.makeText(noteWithPhotosFragment.getActivity(), R.string.sewing_supply_fabrics_file_missing_toast, 1).show();
                    return;
                }
                catch (Exception e) {
                    // Covers failures in the existence check or URI lookup, including a note of
                    // the wrong supply type.
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
        }
    }
}
