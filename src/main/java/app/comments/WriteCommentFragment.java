/*
 * A non-cancelable dialog for writing a comment with up to three attached photos, kept in parallel
 * per-slot arrays: image buttons, files and MD5 values. Gallery picks return with request codes
 * 1-3, and camera shots with 4-6 after launchCamera, which runs once the permission request codes
 * 10-12 are granted. onActivityResult sends each image to ManipulateImageActivity with code 7-9,
 * stores the scaled file in its slot after a duplicate check, then calls compactPhotoSlots to
 * close gaps and show the next free slot. A multiple selection is queued in pendingUris and fed in
 * one at a time by attachPendingImage, each scaled result starting the next. owner and subject
 * must be set before the view is created.
 */
package app.comments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.sync.AppUtils;
import app.core.PreloadDefaults;
import app.account2.SyncSession;
import app.log.AppResourceHolder;
import touch.DropdownTouchListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import androidx.core.app.ActivityCompat;

/**
 * Implements the permission result callback so camera permission answers for the three slots
 * arrive in onRequestPermissionsResult.
 */
public class WriteCommentFragment<T extends Commentable> extends AppCompatDialogFragment implements
        PreloadDefaults, ActivityCompat.OnRequestPermissionsResultCallback {

    /*
     * Constants
     */
    public static final int INITIAL_FLAG;

    static {
        INITIAL_FLAG = 0;
    }

    /*
     * Fields
     */
    public Integer pendingId = null;
    public Integer pendingIndex = null;

    public NoMultipleWhitespacesNoIllegalEditText etComment;
    /**
     * Slot buttons indexed 0-2; the same index addresses tmpSelectedImage and photoPaths.
     */
    public ImageButton vSelectImage[];
    public TextView tvHeader;
    public ProgressDialog progressDialog;
    /**
     * File per slot, with null meaning the slot is empty; countEmptySlots, attachPendingImage and
     * compactPhotoSlots all rely on that null.
     */
    public File[] tmpSelectedImage;
    /**
     * Per-slot MD5 value of the slot's file from md5OfFile, compared across slots to reject a
     * photo already attached.
     */
    public String[] photoPaths;
    /**
     * Queue of picked image URIs still waiting to be scaled; it is set back to null once empty,
     * which ends the chain in onActivityResult.
     */
    public ArrayList pendingUris = null;
    public Commentable subject;

    /**
     * Receives pendingId when the comment is cancelled; onCreateView refuses to run without it.
     */
    public ResultListener owner;

    /*
     * Request codes: 1-3 pick images from the gallery, 4-6 take a photo with the camera and 7-9 return the
     * scaled image, each for the photo slots 1-3
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Placeholder drawable shown in an empty slot.
        final Integer resId = R.drawable.add_photo;

        // Codes 7-9 (scaled results) take the outer else branch, codes 1-6 (picked or captured
        // images) the inner else, and any other code goes to the superclass.
        if (requestCode != 7 && requestCode != 8 && requestCode != 9) {
            if (requestCode != 1 && requestCode != 2 && requestCode != 3
                    && requestCode != 4 && requestCode != 5 && requestCode != 6) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        final ArrayList pickedImages = new ArrayList<>();

                        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
                            // A multiple selection arrives as clip data with one URI per item; a
                            // single pick arrives as the intent's data URI.
                            if (data.getClipData() != null) {
                                // Multiple selection
                                for (int i = 0; i < data.getClipData()
                                        .getItemCount(); i++) {
                                    pickedImages.add(data.getClipData().getItemAt(i)
                                            .getUri());
                                }
                            } else if (data.getData() != null) {
                                // Single selection
                                pickedImages.add(data.getData());
                            }
                        }

                        // The scaling branch runs for camera results and for a gallery result of
                        // exactly one image; a gallery result with none or several images goes
                        // here instead, and with none nothing happens.
                        if (requestCode != 4 && requestCode != 5 && requestCode != 6
                                && pickedImages.size() != 1) {
                            if ((requestCode == 1 || requestCode == 2 || requestCode == 3)
                                    && pickedImages.size() > 1) {
                                // Multiple photos were selected - check if the entire batch fits into the
                                // remaining image slots
                                if (pickedImages.size() > this.countEmptySlots()) {
                                    Toast.makeText(getActivity(),
                                            String.format(
                                                    getString(R.string.select_multiple_images_too_many),
                                                    Integer.valueOf(this.countEmptySlots())),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The whole batch is queued, and attachPendingImage starts
                                    // scaling the first image; the rest follow one per scaled
                                    // result.
                                    this.pendingUris = pickedImages;
                                    this.attachPendingImage();
                                }
                            }
                        } else {
                            // Scale the image: launch the scaling activity with the file the result is moved in
                            final Intent i = new Intent(getActivity(), ManipulateImageActivity.class);

                            // File.createTempFile adds a random part to the given prefix, so two
                            // picks in the same second still get different files.
                            final File cacheDir = getActivity().getCacheDir();
                            final File cachePath = File.createTempFile(
                                    AppUtils.getInstance().nowSeconds() + ".jpg", null, cacheDir);
                            cachePath.deleteOnExit();
                            // ManipulateImageActivity writes the scaled image into this file, and
                            // the file comes back in the result's "file" extra.
                            i.putExtra("file", cachePath);

                            // Gallery code 1, 2 or 3 and camera code 4, 5 or 6 map to
                            // scaled-result codes 7, 8 and 9, so the result lands in slot 0, 1 or
                            // 2.
                            if (requestCode == 1) {
                                i.putExtra("image", (Parcelable) pickedImages.get(0));
                                this.startActivityForResult(i, 7);
                            } else if (requestCode == 2) {
                                i.putExtra("image", (Parcelable) pickedImages.get(0));
                                this.startActivityForResult(i, 8);
                            } else if (requestCode == 3) {
                                i.putExtra("image", (Parcelable) pickedImages.get(0));
                                this.startActivityForResult(i, 9);
                            } else if (requestCode == 4) {
                                // Scaling starts only if the camera actually wrote the file
                                // created in launchCamera; otherwise nothing is launched for this
                                // slot.
                                if (this.tmpSelectedImage[0] != null
                                        && this.tmpSelectedImage[0].exists()) {
                                    i.putExtra("image", Uri.fromFile(this.tmpSelectedImage[0]));
                                    this.startActivityForResult(i, 7);
                                }
                            } else if (requestCode == 5) {
                                if (this.tmpSelectedImage[1] != null
                                        && this.tmpSelectedImage[1].exists()) {
                                    i.putExtra("image", Uri.fromFile(this.tmpSelectedImage[1]));
                                    this.startActivityForResult(i, 8);
                                }
                            } else if (requestCode == 6) {
                                if (this.tmpSelectedImage[2] != null
                                        && this.tmpSelectedImage[2].exists()) {
                                    i.putExtra("image", Uri.fromFile(this.tmpSelectedImage[2]));
                                    this.startActivityForResult(i, 9);
                                }
                            }
                        }
                    } catch (final IOException ex) {
                        // createTempFile failed, so no scaling was started and the user is asked
                        // to try again.
                        AppResourceHolder.getInstance().logException(ex);
                        Toast.makeText(getActivity(),
                                R.string.fail_error_try_again,
                                Toast.LENGTH_LONG).show();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // User did not select an image. Delete it from the array and reset it to the add image
                    if (requestCode == 4 || requestCode == 1) {
                        this.tmpSelectedImage[0] = null;
                        this.photoPaths[0] = null;
                        com.bumptech.glide.Glide.with(getContext()).load(resId)
                                .into(this.vSelectImage[0]);
                    } else if (requestCode == 5 || requestCode == 2) {
                        this.tmpSelectedImage[1] = null;
                        this.photoPaths[1] = null;
                        com.bumptech.glide.Glide.with(getContext()).load(resId)
                                .into(this.vSelectImage[1]);
                    } else if (requestCode == 6 || requestCode == 3) {
                        this.tmpSelectedImage[2] = null;
                        this.photoPaths[2] = null;
                        com.bumptech.glide.Glide.with(getContext()).load(resId)
                                .into(this.vSelectImage[2]);
                    }
                }

                // Shift images into empty slots
                this.compactPhotoSlots();
            }
        } else {
            // slot stays -1 unless a scaled image is actually stored; otherSlot2 defaults to 2,
            // the right partner for slots 0 and 1.
            int slot = -1;
            int otherSlot2 = 2;

            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras() != null && data.getExtras().containsKey("file")) {

                    // The other two slots, checked for the same content
                    int otherSlot1;
                    // Each slot is compared with the two others: 7 stores in slot 0 and checks 1
                    // and 2, 8 stores in slot 1 and checks 0 and 2, 9 stores in slot 2 and checks
                    // 1 and 0.
                    if (requestCode == 7) {
                        otherSlot1 = 1;
                        slot = 0;
                    } else if (requestCode == 8) {
                        otherSlot1 = 0;
                        slot = 1;
                    } else if (requestCode == 9) {
                        otherSlot1 = 1;
                        slot = 2;
                        otherSlot2 = 0;
                    } else {
                        otherSlot1 = -1;
                        otherSlot2 = -1;
                    }

                    if (slot >= 0) {
                        // Update array
                        this.tmpSelectedImage[slot] = (File) data.getExtras().get("file");
                        this.photoPaths[slot] = AppUtils.getInstance()
                                .md5OfFile(this.tmpSelectedImage[slot].getAbsolutePath());

                        // With no hash, the image is shown without a duplicate check.
                        if (this.photoPaths[slot] != null) {
                            // equals(null) is false, so empty slots never count as duplicates;
                            // e.g. if slot 0 and the new slot 1 have the same hash, the toast is
                            // shown instead.
                            if (!this.photoPaths[slot].equals(this.photoPaths[otherSlot1])
                                    && !this.photoPaths[slot].equals(this.photoPaths[otherSlot2])) {
                                // New content
                                com.bumptech.glide.Glide.with(getActivity())
                                        .load(this.tmpSelectedImage[slot])
                                        .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(this.vSelectImage[slot]);
                            } else {
                                // Same content found, don't add image
                                Toast.makeText(getActivity(),
                                        R.string.removed_duplicate_toast,
                                        Toast.LENGTH_LONG).show();

                                // Re-entering with RESULT_CANCELED clears this slot, compacts the
                                // slots and starts the next pending image; the return stops this
                                // call from doing those steps a second time.
                                this.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                                return;
                            }
                        } else {
                            com.bumptech.glide.Glide.with(getActivity())
                                    .load(this.tmpSelectedImage[slot])
                                    .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(this.vSelectImage[slot]);
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User did not select an image. Delete it from the array and reset it to the add image
                if (requestCode == 7) {
                    // A cancelled scaling step leaves the slot empty with the placeholder, as if
                    // nothing had been picked.
                    this.tmpSelectedImage[0] = null;
                    this.photoPaths[0] = null;
                    com.bumptech.glide.Glide.with(this).load(resId).into(this.vSelectImage[0]);
                } else if (requestCode == 8) {
                    this.tmpSelectedImage[1] = null;
                    this.photoPaths[1] = null;
                    com.bumptech.glide.Glide.with(this).load(resId).into(this.vSelectImage[1]);
                } else if (requestCode == 9) {
                    this.tmpSelectedImage[2] = null;
                    this.photoPaths[2] = null;
                    com.bumptech.glide.Glide.with(this).load(resId).into(this.vSelectImage[2]);
                }
            }

            // Shift images into empty slots
            this.compactPhotoSlots();

            // If there are some pending images, show the crop view for those
            if (this.pendingUris != null) {
                this.attachPendingImage();
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Both preconditions are checked before any view is inflated, so a fragment missing owner
        // or subject fails at once.
        if (this.owner == null) {
            throw new IllegalArgumentException("No owner set! Set it using setOwner()!");
        }

        if (this.subject == null) {
            throw new IllegalArgumentException("Set the subject first!");
        }

        final View v = inflater.inflate(R.layout.fragment_write_comment, container);
        final RelativeLayout rlAddPhotos = v.findViewById(R.id.write_comment_rl_add_photos);

        this.etComment = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(
                R.id.write_comment_et_text);
        this.etComment.setAllowEmojis(true);

        this.tvHeader = (TextView) v.findViewById(R.id.write_comment_tv_comment_header);

        this.progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        this.progressDialog.setCancelable(false);

        this.tvHeader.setText(R.string.write_comment_header);
        this.etComment.setHint(R.string.write_comment_text_hint);

        // If the photo area is hidden, let's set max lines to 9
        if (rlAddPhotos.getVisibility() == View.VISIBLE) {
            this.etComment.setMaxLines(6);
        } else {
            this.etComment.setMaxLines(9);
        }

        // Init array to store all selected photo files
        this.tmpSelectedImage = new File[]{
                null, null, null
        };
        this.photoPaths = new String[]{
                null, null, null
        };

        // Dialog title, the dialog can't be cancelled
        this.mDialog.setTitle(R.string.write_comment_header);
        // Setting the DialogFragment's own cancelable field keeps a dialog created later from
        // being cancelled by back or an outside tap.
        this.mCancelable = false;

        if (this.mDialog != null) {
            this.mDialog.setCancelable(false);
        }

        this.vSelectImage = new ImageButton[3];
        this.vSelectImage[0] = (ImageButton) v.findViewById(R.id.write_comment_add_photos_1);

        this.vSelectImage[1] = (ImageButton) v.findViewById(R.id.write_comment_add_photos_2);

        this.vSelectImage[2] = (ImageButton) v.findViewById(R.id.write_comment_add_photos_3);

        // Initialize photo-selecting-array
        this.tmpSelectedImage = new File[]{
                null, null, null
        };
        this.photoPaths = new String[]{
                null, null, null
        };

        // Every slot starts with the placeholder image.
        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.add_photo)
                .into(this.vSelectImage[0]);

        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.add_photo)
                .into(this.vSelectImage[1]);

        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.add_photo)
                .into(this.vSelectImage[2]);
        // Only the first slot is visible at first; compactPhotoSlots shows the next slot as slots
        // are filled.
        this.vSelectImage[1].setVisibility(View.GONE);
        this.vSelectImage[2].setVisibility(View.GONE);

        // One listener class serves all buttons; index 0-2 marks a photo slot, 3 the cancel button
        // and 4 the OK button.
        this.vSelectImage[0].setOnClickListener(
                new ImageSlotClickListener(this, 0));
        this.vSelectImage[1].setOnClickListener(
                new ImageSlotClickListener(this, 1));
        this.vSelectImage[2].setOnClickListener(
                new ImageSlotClickListener(this, 2));

        // Cancel and OK buttons
        v.findViewById(R.id.write_comment_bt_cancel).setOnClickListener(
                new ImageSlotClickListener(this, 3));

        v.findViewById(R.id.write_comment_bt_ok).setOnClickListener(
                new ImageSlotClickListener(this, 4));

        // Touch handling for the whole view
        v.setOnTouchListener(new DropdownTouchListener(5, this));

        return v;
    }

    @Override
    public final void onResume() {
        // Gives the login session the application context each time the dialog resumes; any
        // failure, such as a null activity, is ignored.
        super.onResume();

        try {
            final SyncSession loginSession = SyncSession.getLoginSession();
            loginSession.initContext(getActivity().getApplicationContext());
        } catch (Exception ex) {
            // Ignored
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // Request codes 10, 11 and 12 hold the camera permission for slots 0, 1 and 2; any other
        // code is ignored.
        switch (requestCode) {
            // Camera permission for photo slot 1
            case 10: {
                try {
                    // An empty result array means the request was interrupted, so it is handled
                    // like a denial.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission granted: the camera starts for this slot and the method
                        // returns without further feedback.
                        this.launchCamera(0);

                        return;
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.camera_permission_denied,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    Toast.makeText(getActivity(),
                            R.string.fail_error_try_again,
                            Toast.LENGTH_LONG).show();
                }

                break;
            }
            // Camera permission for photo slot 2
            case 11: {
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.launchCamera(1);

                        return;
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.camera_permission_denied,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    Toast.makeText(getActivity(),
                            R.string.fail_error_try_again,
                            Toast.LENGTH_LONG).show();
                }

                break;
            }
            // Camera permission for photo slot 3
            case 12: {
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.launchCamera(2);

                        return;
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.camera_permission_denied,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    Toast.makeText(getActivity(),
                            R.string.fail_error_try_again,
                            Toast.LENGTH_LONG).show();
                }

                break;
            }
        }

    }

    /**
     * Launches the camera app for the given photo slot to store the result
     *
     * @param photoSlot index of the photo slot
     */
    public final void launchCamera(final int photoSlot) {
        // Create a temporary file whose uri is passed to the camera intent
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // Android versions below Nougat use file urls to save a photo
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // A random 20-character name in the external cache directory keeps captures from
                // overwriting each other.
                this.tmpSelectedImage[photoSlot] = new File(getActivity().getExternalCacheDir(),
                        AppUtils.getInstance()
                                .randomString(20, true)
                                + ".jpg");

                // The capture file is only a temporary; the kept copy is the scaled file made by
                // ManipulateImageActivity.
                this.tmpSelectedImage[photoSlot].deleteOnExit();

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(this.tmpSelectedImage[photoSlot]));
            } else {
                // Newer Android versions use a content provider file URI to save the photo
                this.tmpSelectedImage[photoSlot] = File.createTempFile(
                        "nim-" + System.currentTimeMillis(),
                        ".jpg",
                        getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                );

                this.tmpSelectedImage[photoSlot].deleteOnExit();

                // The FileProvider authority PreloadDefaults.keyPrefixF must match the provider
                // declared for the app, or getUriForFile throws and the slot is reset below.
                final Uri contentUri = FileProvider.getUriForFile(getContext(),
                        PreloadDefaults.keyPrefixF, this.tmpSelectedImage[photoSlot]);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }

            // Start the camera
            try {
                // Slots 0, 1 and 2 map to request codes 4, 5 and 6, which onActivityResult maps
                // back to the slot; any other slot value starts nothing.
                if (photoSlot == 0) {
                    startActivityForResult(cameraIntent, 4);
                } else if (photoSlot == 1) {
                    startActivityForResult(cameraIntent, 5);
                } else if (photoSlot == 2) {
                    startActivityForResult(cameraIntent, 6);
                }

            } catch (final java.lang.SecurityException ex) {
                // Starting the camera was refused
                AppResourceHolder.getInstance().logException(ex);
                // Resetting the slot to null keeps a failed start from counting as a filled slot.
                this.tmpSelectedImage[photoSlot] = null;
                Toast.makeText(getActivity(),
                        R.string.camera_permission_denied,
                        Toast.LENGTH_LONG).show();
            }

        } catch (final ActivityNotFoundException ex) {
            // No app can handle the capture intent; the slot is cleared and the user told.
            this.tmpSelectedImage[photoSlot] = null;
            Toast.makeText(getActivity(),
                    R.string.camera_app_not_found,
                    Toast.LENGTH_LONG).show();

            AppResourceHolder.getInstance().logException(ex);
        } catch (final Exception ex) {
            this.tmpSelectedImage[photoSlot] = null;
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Cancels comment editing and closes the dialog
     */
    public final void cancelComment() {
        // The owner is told about pendingId only when one is set; in both cases any open progress
        // dialog is closed and the dialog dismissed.
        if (this.owner != null && this.pendingId != null) {
            this.owner.onResult(
                    this.pendingId
            );
        }

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // Close the dialog
        this.dismiss();
    }

    /**
     * Counts slots whose file is null, giving 0 to 3; a gallery batch may be at most this size.
     */
    public final int countEmptySlots() {
        int n = 0;
        for (int i = 0; i < this.tmpSelectedImage.length; i++) {
            if (this.tmpSelectedImage[i] == null) {
                n++;
            }
        }

        return n;
    }

    public final void attachPendingImage() {
        try {
            // There can be pending images queued - try to add them
            if (this.pendingUris != null && this.pendingUris.size() > 0) {
                // Search for the next free image slot
                Integer n = null;
                for (int i = 0; i < this.tmpSelectedImage.length; i++) {
                    if (this.tmpSelectedImage[i] == null) {
                        n = i;

                        break;
                    }
                }

                // Resize image by calling "scale image" intent
                if (n != null) {
                    final Intent i = new Intent(getActivity(), ManipulateImageActivity.class);

                    // Create and add file to intent, where the image will be moved in
                    final File cacheDir = getActivity().getCacheDir();
                    final File cachePath = File.createTempFile(
                            AppUtils.getInstance().nowSeconds() + ".jpg", null, cacheDir);
                    cachePath.deleteOnExit();

                    i.putExtra("file", cachePath);

                    // Add image to resize to the intent
                    i.putExtra("image", (Parcelable) this.pendingUris.remove(0));

                    // Slot 0, 1 and 2 map to result codes 7, 8 and 9, which onActivityResult uses
                    // to pick the slot to store in.
                    if (n.intValue() == 0) {
                        this.startActivityForResult(i, 7);
                    } else if (n.intValue() == 1) {
                        this.startActivityForResult(i, 8);
                    } else {
                        this.startActivityForResult(i, 9);
                    }
                }

                // No pending images left
                if (this.pendingUris.size() == 0) {
                    this.pendingUris = null;
                }
            }
        } catch (final Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Shifts images into empty slots on their left and shows only the filled slots and the next free one
     */
    public final void compactPhotoSlots() {
        try {
            // Move images into empty slots on their left
            for (int n = 0; n < this.tmpSelectedImage.length; n++) {
                if (n + 1 < this.tmpSelectedImage.length
                        && this.tmpSelectedImage[n] == null
                        && this.tmpSelectedImage[n + 1] != null) {
                    // File and MD5 value move together so the arrays stay aligned by slot.
                    this.tmpSelectedImage[n] = this.tmpSelectedImage[n + 1];
                    this.photoPaths[n] = this.photoPaths[n + 1];

                    com.bumptech.glide.Glide.with(this)
                            .load(this.tmpSelectedImage[n])
                            .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(this.vSelectImage[n]);

                    // The vacated slot is cleared and shows the placeholder again.
                    this.tmpSelectedImage[n + 1] = null;
                    this.photoPaths[n + 1] = null;
                    com.bumptech.glide.Glide.with(this)
                            .load(R.drawable.add_photo).into(this.vSelectImage[n + 1]);
                }
            }

            // Count filled image slots
            int filledSlots = 0;
            for (int n = 0; n < this.tmpSelectedImage.length; n++) {
                if (this.tmpSelectedImage[n] != null) {
                    filledSlots++;
                }
            }

            // Hide image slots if empty
            for (int n = 0; n < this.tmpSelectedImage.length; n++) {
                // Shows every slot up to index filledSlots, which is the filled slots plus one
                // free slot; e.g. one filled slot shows slots 0 and 1 and hides 2, and three
                // filled show all.
                if (n <= filledSlots) {
                    this.vSelectImage[n].setVisibility(View.VISIBLE);
                } else {
                    this.vSelectImage[n].setVisibility(View.GONE);
                }
            }
        } catch (final Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Adds nothing to the default creation; the view is built in onCreateView.
        super.onCreate(savedInstanceState);
    }

}
