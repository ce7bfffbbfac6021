/*
 * Handles a button press in a project section's dialog by running the reaction chosen by the
 * action code given at construction; the pressed button index is ignored. Reactions reset the
 * section's edit state, start a camera photo or a gallery pick, remove the section, or move focus
 * or a click to the parent ProjectFragment's add section box. The camera permission request and
 * the gallery pick are started from the ProjectFragment, so their results arrive in that
 * fragment's callbacks under request codes held by the section view.
 */
package de.quasania.quasania.projects;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.log.AppResourceHolder;

import androidx.core.content.ContextCompat;

import de.quasania.quasania.R;

public final class ProjectPhotoDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ProjectSectionView fragment;

    public ProjectPhotoDialogClickListener(ProjectSectionView fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: // cancel text edit
                try {
                    // Putting savedText back before leaving edit mode discards whatever was typed
                    // since it was saved.
                    fragment.textInput.setText(fragment.savedText);
                    fragment.setEditMode(false);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 1: // cancel edit section
                try {
                    // Unlike code 0, the text field is left as it is and only edit mode is turned
                    // off.
                    fragment.setEditMode(false);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 2: // take a photo with camera dialog
                ProjectFragment activity = fragment.projectFragment;
                try {
                    // Runtime permissions exist only from API 23; on older versions the photo is
                    // taken at once without a check.
                    if (Build.VERSION.SDK_INT >= 23 &&
                            !(ContextCompat.checkSelfPermission(activity.getActivity(), Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED)) {
                        // ask for permission
                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                fragment.cameraPermissionRequest);
                    } else { // permission exists
                        // Reached when the camera permission is already granted or the device runs
                        // below API 23.
                        fragment.takePhoto();
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    // Any failure is logged and shown as a toast asking the user to try again.
                    android.widget.Toast.makeText(activity.getActivity(), R.string.fail_error_try_again, android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            case 3: // open gallery to choose photo
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Several images may be picked only when countEmptyPhotos reports more than one,
                // so with 3 it is allowed and with 1 the picker returns a single image.
                if(fragment.countEmptyPhotos() > 1) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                ProjectFragment act = fragment.projectFragment;
                // start activity to get result back and at the end of activity we can pick image
                act.startActivityForResult(
                        Intent.createChooser(intent, act.getString(R.string.choose_image_file)),
                        fragment.pickImageRequest);
                break;
            case 4: // remove section
                fragment.removeSection();
                break;
            case 5: // edit text
                fragment.diaryTitleInput.requestFocus();
                break;
            case 6: // focus the add section box
                fragment.projectFragment.addSewingPatternSectionBox.requestFocus();
                break;
            case 7: // add another section
                ProjectFragment pFrag = fragment.projectFragment;
                try {
                    // The click is sent only to an existing, visible add box; otherwise this
                    // action does nothing.
                    if(pFrag.addSewingPatternSectionBox != null &&
                            pFrag.addSewingPatternSectionBox.getVisibility() == View.VISIBLE) {
                        pFrag.addSewingPatternSectionBox.performClick();
                    }

                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            // Any code above 7 or below 0 acts like code 6.
            default: // focus the add section box
                fragment.projectFragment.addSewingPatternSectionBox.requestFocus();
        }
    }

}
