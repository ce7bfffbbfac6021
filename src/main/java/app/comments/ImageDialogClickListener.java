/*
 * Handles the buttons of the add-image and remove-image dialogs for the three photo slots of the
 * comment-writing fragment. The action code is fixed at construction and picks both the operation
 * and the slot: 6, 7 and 8 (default) serve slot 0, 3, 4 and 5 serve slot 1, and 0, 1 and 2 serve
 * slot 2, in the order take photo, pick files, remove. Taking a photo first checks the camera
 * permission. Picking files starts a chooser for image content. Removing clears the slot's file
 * and path, resets its preview and calls the fragment's compactPhotoSlots.
 */
package app.comments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.log.AppResourceHolder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import de.quasania.quasania.R;

public final class ImageDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Action code. Any value outside 0 to 7 falls to the default branch, which removes the image
     * in slot 0.
     */
    public final int action;

    public final WriteCommentFragment fragment;

    public ImageDialogClickListener (WriteCommentFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick (DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                // On API 23 and later, a missing permission is only requested, and the camera is
                // not launched in this click. On older versions, or when already granted, the
                // camera starts at once for slot 2. Any exception is logged and shown as a retry
                // toast.
                try {
                    // camera permission is needed to take a photo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Requested through the activity with request code 12, so the result is
                        // delivered to the activity's permission callback.
                        ActivityCompat.requestPermissions(fragment.getActivity(),
                                new String[]{Manifest.permission.CAMERA}, 12);
                    } else {
                        fragment.launchCamera(2);
                    }
                } catch (Exception e1) {
                    AppResourceHolder.getInstance().logException(e1);
                    Toast.makeText(fragment.getActivity(), R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
                }
                break;
            case 1: {
                // ACTION_GET_CONTENT
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Multiple selection is offered only when more than one slot is still empty. For
                // example, with one free slot the chooser is limited to a single image.
                if (fragment.countEmptySlots() > 1) {
                    // allow multi-selection
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                // Request code 3 is the one used for the slot-2 file pick when the result comes
                // back to the fragment.
                fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.choose_image_file)), 3);
                break;
            }
            case 2 :
                // The file and the path for slot 2 are both cleared, and the preview is reset to
                // the add-photo drawable, before compactPhotoSlots is called.
                fragment.tmpSelectedImage[2] = null;
                fragment.photoPaths[2] = null;
                Glide.with(fragment).load(R.drawable.add_photo).into(fragment.vSelectImage[2]);
                fragment.compactPhotoSlots();
                break;
            case 3 :
                try {
                    // camera permission is needed to take a photo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Same permission flow as slot 2, but with request code 11 and camera
                        // index 1.
                        ActivityCompat.requestPermissions(fragment.getActivity(),
                                new String[]{Manifest.permission.CAMERA}, 11);
                    } else {
                        fragment.launchCamera(1);
                    }
                } catch (Exception e1) {
                    AppResourceHolder.getInstance().logException(e1);
                    Toast.makeText(fragment.getActivity(), R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
                }
                break;
            case 4 : {
                // ACTION_GET_CONTENT
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                if (fragment.countEmptySlots() > 1) {
                    // allow multi-selection
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                // Slot 1 uses request code 2 for its file pick.
                fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.choose_image_file)), 2);
                break;
            }
            case 5 :
                fragment.tmpSelectedImage[1] = null;
                fragment.photoPaths[1] = null;
                Glide.with(fragment).load(R.drawable.add_photo).into(fragment.vSelectImage[1]);
                fragment.compactPhotoSlots();
                break;
            case 6 :
                try {
                    // camera permission is needed to take a photo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // This request goes through the fragment itself with code 10, so the
                        // result arrives in the fragment's permission callback, not in the
                        // activity's.
                        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                    } else {
                        fragment.launchCamera(0);
                    }
                } catch (Exception e1) {
                    AppResourceHolder.getInstance().logException(e1);
                    Toast.makeText(fragment.getActivity(), R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
                }
                break;
            case 7 : {
                // ACTION_GET_CONTENT
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                if (fragment.countEmptySlots() > 1) {
                    // allow multi-selection
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                // Slot 0 uses request code 1 for its file pick.
                fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.choose_image_file)), 1);
                break;
            }
            default:
                // The default branch removes the image in slot 0. It serves action 8 and any other
                // unmatched code.
                fragment.tmpSelectedImage[0] = null;
                fragment.photoPaths[0] = null;
                Glide.with(fragment).load(R.drawable.add_photo).into(fragment.vSelectImage[0]);
                fragment.compactPhotoSlots();
        }
    }
}
