/*
 * Handles taps on a project section's photos: action 0 is a tap on the photo at position index,
 * and any other action takes the note path. In an existing project outside edit mode, a photo tap
 * opens the gallery on the photos that exist on disk. In a new project without a note key, it
 * offers a crop/remove or a remove dialog. For other actions, a new project without a synced note
 * opens the section edit dialog, while a section whose note is known to SyncManager opens the
 * notes screen in a mode chosen by index.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.log.AppResourceHolder;
import app.sync.SyncManager;
import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;
import de.quasania.quasania.notes.SwipableNotesActivity;

import java.io.File;
import androidx.appcompat.app.AlertDialog;

public final class ImageClickListener implements View.OnClickListener {
    public final ProjectSectionView section;
    public final int action;
    public final int index;

    public ImageClickListener(ProjectSectionView section, int index, int action) {
        this.action = action;
        this.section = section;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (action){
            case 0:
                // An existing project in edit mode matches neither branch, so the tap does nothing
                // here.
                if (!section.projectFragment.isNewProject && !section.editing) {
                    int downloadedImages = section.countPhotos();
                    if (downloadedImages > 0) {
                        File[] files = new File[downloadedImages];
                        int startPosition = 0;
                        int cc = 0;
                        // Compacts photoFiles to the entries that exist on disk and maps index to
                        // its position in that compact array. For example, photoFiles [a, null, c]
                        // with index 2 gives files [a, c] and startPosition 1. If the tapped file
                        // is missing, the gallery starts at 0. The array is sized by
                        // countPhotos(), which must equal the number of files kept here.
                        for (int i = 0; i < section.photoFiles.length; i++) {
                            if (section.photoFiles[i] != null && section.photoFiles[i].exists()) {
                                if (i == index) {
                                    startPosition = cc;
                                }
                                files[cc] = section.photoFiles[i];
                                cc++;
                            }
                        }

                        Intent myIntent = new Intent(section.projectFragment.getActivity(),
                                ImageGalleryActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        myIntent.putExtra("files", files);
                        myIntent.putExtra("position", startPosition);
                        myIntent.putExtra("download", true);
                        section.projectFragment.startActivity(myIntent);
                    }
                } else if (section.projectFragment.isNewProject && TextUtils.isEmpty(section.noteKey)) {
                    try {
                        // A slot with a picked URI offers crop or remove (dialog actions 1 and 2);
                        // otherwise only removal (action 3) is offered. An index outside photoUris
                        // throws, and the exception is only logged.
                        if (section.photoUris[index] != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    section.projectFragment.getContext());
                            builder.setTitle(R.string.remove_or_crop_image_dialog_header_single_image);
                            builder.setMessage(R.string.remove_or_crop_image_dialog_single_image);
                            builder.setNeutralButton(
                                    R.string.remove_or_crop_image_dialog_single_image_crop,
                                    new ImageDialogClickListener(section, index, 1));
                            builder.setPositiveButton(
                                    R.string.remove_or_crop_image_dialog_single_image_remove,
                                    new ImageDialogClickListener(section, index, 2));
                            builder.setNegativeButton(R.string.cancel_button, null);
                            builder.setCancelable(true);
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    section.projectFragment.getContext());
                            builder.setTitle(R.string.remove_image_dialog_header_single_image);
                            builder.setMessage(R.string.remove_image_dialog_single_image);
                            builder.setPositiveButton(R.string.yes_button, new ImageDialogClickListener(
                                    section, index, 3));
                            builder.setNegativeButton(R.string.no_button, null);
                            builder.setCancelable(true);
                            builder.show();
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
            default:{
                // A note key that is set but missing from SyncManager's notes map counts as no
                // note for a new project. An existing project without a known note does nothing.
                if(section.projectFragment.isNewProject && (section.noteKey == null ||
                        !SyncManager.getInstance().getNotes().containsKey(section.noteKey))){
                    section.showEditDialog(false);
                } else if(section.noteKey != null && SyncManager.getInstance().getNotes().containsKey(section.noteKey)) {
                    Intent myIntent = new Intent(section.projectFragment.getActivity(),
                            SwipableNotesActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.putExtra("noProjectLinking", true);
                    myIntent.putExtra("swipableNotesMode", 1);
                    myIntent.putExtra("noteId", section.noteKey);
                    // Each index from 1 to 4 picks its own photo mode and request code, so the
                    // returned result can be told apart. Any other index builds the intent but
                    // starts nothing.
                    switch (index) {
                        case 1:
                            myIntent.putExtra("noteWithPhotosMode", 6);
                            section.projectFragment.startActivityForResult(myIntent, 6264);
                            break;
                        case 2:
                            myIntent.putExtra("noteWithPhotosMode", 4);
                            section.projectFragment.startActivityForResult(myIntent, 6265);
                            break;
                        case 3:
                            myIntent.putExtra("noteWithPhotosMode", 5);
                            section.projectFragment.startActivityForResult(myIntent, 6266);
                            break;
                        case 4:
                            myIntent.putExtra("noteWithPhotosMode", 7);
                            section.projectFragment.startActivityForResult(myIntent, 6267);
                            break;
                    }
                }
                break;
            }
        }
    }
}
