/*
 * Handles taps on the profile image of a UserAccountActivity. With hasImage true the tap edits: if
 * the activity's profileImageSet flag is set it asks whether to remove the image, otherwise it
 * offers taking a photo or picking a file through the activity's profile fragment. With hasImage
 * false it opens ImageGalleryActivity on the shown user's photo, if there is one. Exceptions are
 * logged, not thrown.
 */
package de.quasania.quasania.user;

import android.content.Intent;
import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;

import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;
import app.sync.SyncManager;

public final class ProfileImageClickListener implements View.OnClickListener
{
    public final UserAccountActivity activity;

    public final boolean hasImage;

    public ProfileImageClickListener(UserAccountActivity activityParam, boolean hasImageParam)
    {
        activity = activityParam;
        hasImage = hasImageParam;
    }

    @Override
    public final void onClick(View view)
    {
        try {
            if (hasImage) {
                // profileImageSet is read at click time, so the dialog matches the state when
                // tapped, not when this listener was built.
                if (activity.profileImageSet.get()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.remove_image_dialog_header_profile_image);
                    builder.setMessage(R.string.remove_image_dialog_profile_image);
                    // On yes, d_2 is created with code 10 and the activity; no only closes the
                    // dialog.
                    builder.setPositiveButton(R.string.yes_button, new com.facebook.login.d_2(10, activity));
                    builder.setNegativeButton(R.string.no_button, null);
                    builder.setCancelable(true);
                    builder.show();
                }
                else {
                    UserProfileFragment profileFragment = activity.profileFragment;
                    AlertDialogBuilder builder = new AlertDialogBuilder(profileFragment.getActivity());
                    builder.setTitle(R.string.choose_image_dialog_header_choose_profile_image);
                    builder.setMessage(R.string.choose_image_dialog);
                    // Codes 4 and 5 tell ProfileDialogClickListener whether the photo or the
                    // file button was pressed.
                    builder.setPositiveButton(R.string.choose_image_take_photo, new ProfileDialogClickListener(profileFragment, 4));
                    builder.setNeutralButton(R.string.choose_image_file, new ProfileDialogClickListener(profileFragment, 5));
                    builder.setCancelable(true);
                    builder.show();
                }
            }
            else if (activity.user.getPhoto() != null) {
                try {
                    Intent gallery = new Intent(activity, ImageGalleryActivity.class);
                    gallery.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The gallery receives an array of photo ids and a start index; here the array
                    // holds one id, so the start index is 0.
                    gallery.putExtra("photos", new int[] {activity.user.getPhoto().intValue()});
                    gallery.putExtra("position", 0);
                    // only the own profile image may be downloaded
                    gallery.putExtra("download", activity.user.id == SyncManager.getInstance().getUserKey().intValue());
                    activity.startActivity(gallery);
                }
                catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }
}
