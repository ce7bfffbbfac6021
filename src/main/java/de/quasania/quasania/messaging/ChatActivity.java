/*
 * Runs a chat screen with one other user: it loads that user through SyncManager, shows their name
 * and photo, and lets the person compose a message with up to three photos or with one linked user
 * or project, which share one place in the form so only one of the two shows at a time. Photos
 * come from the camera, a picker or a shared image, and each one passes through
 * ManipulateImageActivity for cropping. onActivityResult routes by request code: codes 1 to 6 and
 * 13 lead to crop codes 7 to 9, which fill slots 0 to 2. Several picked images wait in
 * pendingImages and are cropped one per round trip. onResume starts a Timer that runs
 * ChatRefreshTask at a configured interval and onStop cancels it, while onStart uses a shared
 * image or link handed in through the launching Intent.
 */
package de.quasania.quasania.messaging;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;
import de.quasania.quasania.user.User;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.PreCachingLinearLayoutManager;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import app.dialog.ViewClickHandler;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import adapters.ChatActionListener;
import adapters.ChatAndDiaryAdapter;
import adapters.ChatLinkWatcher;
import adapters.ProjectSaveTask;

import base.ActivityHost;

import tasks.ChatRefreshTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import com.bumptech.glide.request.RequestOptions;

/**
 * Implements PreloadDefaults, whose keyPrefixF is passed as the FileProvider authority in
 * takePhoto.
 */
public class ChatActivity extends ActivityHost implements PreloadDefaults {

    /**
     * The chat partner, looked up from the "userId" Intent extra in onCreate; when no user is
     * found there, setup throws and the activity finishes.
     */
    public User currentUser = null;
    public RecyclerView chatList = null;
    public PreCachingLinearLayoutManager chatLayoutManager = null;
    public ArrayList<ChatMessage> messages = null;
    public ChatAndDiaryAdapter chatAdapter = null;
    public NoMultipleWhitespacesNoIllegalEditText messageInput = null;
    /**
     * Three buttons indexed by FIRST_INDEX, SECOND_INDEX and THIRD_INDEX, the same indexes used by
     * photoFiles and photoNames.
     */
    public ImageButton[] addPhotoButtons = null;
    /**
     * Slot i holds the cropped file shown on button i, or null when empty; for a camera request it
     * holds the raw capture target until the crop result replaces it.
     */
    public File[] photoFiles = null;
    /**
     * MD5 of the file in the same slot, compared across slots to reject duplicates; null for an
     * empty slot or when hashing gave null.
     */
    public String[] photoNames = null;
    public RelativeLayout linkedContentView = null;
    public RelativeLayout addPhotosLayout = null;
    public ImageButton linkUserButton = null;
    public ImageButton linkProjectButton = null;
    public TextView linkUserButtonWord = null;
    public TextView linkProjectButtonWord = null;
    public Button sendButton = null;
    public TextView sendStatusView = null;
    public TextView historyLoadingView = null;
    /**
     * File from the "image" extra, passed into the crop flow once by onStart and then set back to
     * null.
     */
    public File pendingImage = null;
    /**
     * Text from the "text" extra; onStart treats it as a shared link when it matches the accepted
     * user or diary prefixes.
     */
    public String pendingText = null;
    public long lastSeenId = -1l;
    /**
     * Whether messages may go to currentUser; updateSendButton(false) recomputes it from
     * SyncManager and colors the send button to match.
     */
    public boolean canSend = true;
    public int counter = 0;
    /**
     * Uris from one multi-selection, taken from the front by processPendingImages; null whenever
     * nothing is waiting.
     */
    public ArrayList pendingImages = null;

    /**
     * Replaced in every onResume and cancelled in onStop, because a cancelled java.util.Timer
     * cannot accept new tasks.
     */
    public Timer refreshTimer = null;

    // for linked content
    public Integer linkedUserId = null;
    /**
     * Set together by showLinkedProject and cleared by clearLinkedContent; a project counts as
     * linked only after every value has passed validation.
     */
    public String linkedProjectTitle = null;
    public String linkedProjectIdentifier = null;
    public Integer linkedProjectUserId = null;
    public Integer linkedProjectPhotoId = null;
    public Integer linkedProjectId = null;


    /**
     * Slot positions shared by addPhotoButtons, photoFiles and photoNames; there are always
     * exactly three slots.
     */
    public static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int THIRD_INDEX = 2;

    /**
     * Creates the file the camera app writes into, stores it in photoFiles[inIndex] right away,
     * then starts the capture with request code 4, 5 or 6 for slot 0, 1 or 2. onActivityResult
     * then sends that file to cropping, or clears the slot on cancel.
     */
    public final void takePhoto(final int inIndex) {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Before API 24 a plain file Uri in the external cache dir is enough; from API 24 on,
            // handing a file Uri to another app throws, so the newer branch shares the file
            // through FileProvider instead.
            if (Build.VERSION.SDK_INT < 24) {
                photoFiles[inIndex] = new File(this.getExternalCacheDir(), AppUtils.getInstance().randomString(20, true) + ".jpg");
                photoFiles[inIndex].deleteOnExit();
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFiles[inIndex]));
            } else {
                photoFiles[inIndex] = File.createTempFile("nim-" + System.currentTimeMillis(), ".jpg", this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                photoFiles[inIndex].deleteOnExit();

                // The authority must match a provider declared in the manifest, otherwise
                // getUriForFile throws and the outer catch only logs the error.
                Uri uri = FileProvider.getUriForFile(this, PreloadDefaults.keyPrefixF, photoFiles[inIndex]);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }

            try {
                if (inIndex == FIRST_INDEX) {
                    startActivityForResult(pictureIntent, 4);
                } else if (inIndex == SECOND_INDEX) {
                    startActivityForResult(pictureIntent, 5);
                } else if (inIndex == THIRD_INDEX) {
                    startActivityForResult(pictureIntent, 6);
                }
            } catch (SecurityException sE) {
                AppResourceHolder.getInstance().logException(sE);
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.camera_app_not_found, Toast.LENGTH_LONG).show();
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Counts null entries in photoFiles; for [A, null, null] it returns 2, which caps how many
     * images one multi-selection may bring in.
     */
    public final int countEmptyPhotoSlots() {
        int count = 0;
        for (int i = 0; i < photoFiles.length; i++) {
            if (photoFiles[i] == null) {
                count++;
            }
        }

        return count;
    }

    /**
     * Starts the crop of one queued image into the first free slot and returns at once; the crop
     * result comes back through onActivityResult, which calls this method again, so the queue
     * drains one image per round trip. Example: two picked Uris and empty slots send the first
     * with code 7; its result fills slot 0, then this call sends the second with code 8 and nulls
     * the list.
     */
    public final void processPendingImages() {
        try {
            if (pendingImages != null && pendingImages.size() > 0) {
                Integer openSlot = null;
                // Takes the lowest free index; if every slot is full nothing is removed and no
                // activity starts.
                for (int k = 0; k < photoFiles.length; k++) {
                    if (photoFiles[k] == null) {
                        openSlot = k;
                        break;
                    }
                }

                if (openSlot != null) {
                    Intent cropIntent = new Intent(this, ManipulateImageActivity.class);
                    // With a null suffix File.createTempFile uses ".tmp", so the seconds value
                    // plus ".jpg" forms only the prefix of the name; the crop screen writes its
                    // output into this file.
                    File outputFile = File.createTempFile(AppUtils.getInstance().nowSeconds() + ".jpg", null, this.getCacheDir());
                    outputFile.deleteOnExit();
                    cropIntent.putExtra("file", outputFile);

                    // always process the first file from our list of files
                    // that ensures every image is processed once and at the end the list is empty
                    cropIntent.putExtra("image", (Parcelable) pendingImages.remove(0));

                    // the request code decides in which slot the cropped image ends up
                    int callCode = (openSlot == 0) ? 7 : (openSlot == 1) ? 8 : 9;
                    startActivityForResult(cropIntent, callCode);
                }

                // Setting the list to null is the signal onActivityResult checks before continuing
                // the chain.
                if (pendingImages.size() == 0) {
                    pendingImages = null;
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Empties all three slots and restores the add-photo images, leaving only the first button
     * visible and the link buttons shown. It touches addPhotoButtons and the link buttons, so it
     * can run only after onCreate has bound them.
     */
    public final void resetPhotoSlots() {
        photoFiles = new File[]{null, null, null};
        photoNames = new String[]{null, null, null};
        Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[FIRST_INDEX]);
        Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[SECOND_INDEX]);
        Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[THIRD_INDEX]);
        // With no photos only one add button shows; updatePhotoSlots reveals the next one as slots
        // fill.
        addPhotoButtons[SECOND_INDEX].setVisibility(View.GONE);
        addPhotoButtons[THIRD_INDEX].setVisibility(View.GONE);

        // make sure the other buttons are shown
        linkProjectButton.setVisibility(View.VISIBLE);
        linkProjectButtonWord.setVisibility(View.VISIBLE);
        linkUserButton.setVisibility(View.VISIBLE);
        linkUserButtonWord.setVisibility(View.VISIBLE);
    }


    /**
     * Forgets any linked user or project and gives the form area back to the photo buttons; the
     * two layouts are always toggled as a pair.
     */
    public final void clearLinkedContent() {
        linkedUserId = null;
        linkedProjectTitle = null;
        linkedProjectIdentifier = null;
        linkedProjectUserId = null;
        linkedProjectPhotoId = null;
        linkedProjectId = null;

        // INVISIBLE rather than GONE keeps the view's space in the layout while it is hidden.
        linkedContentView.setVisibility(View.INVISIBLE);
        addPhotosLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Links a project only when every value is valid, otherwise it falls back to
     * clearLinkedContent. The title and description come from the arguments and from the owner's
     * display name, and the photo is loaded by id.
     */
    public final void showLinkedProject(Integer inUserId, String inTitle, String inIdentifier, Integer inProjectId, Integer inPhotoId) {

        // Example: a project returned without a photo extra arrives with inPhotoId -1, fails the
        // "> 0" test, and the linked area is cleared instead of shown.
        boolean foundProject = inUserId != null && SyncManager.getInstance().getUser(inUserId) != null
                && !TextUtils.isEmpty(inTitle) && !TextUtils.isEmpty(inIdentifier) && inProjectId != null && inProjectId > 0
                && inPhotoId != null && inPhotoId > 0;

        if (foundProject) {
            linkedProjectIdentifier = inIdentifier;
            linkedProjectPhotoId = inPhotoId;
            linkedProjectTitle = inTitle;
            linkedProjectUserId = inUserId;
            linkedProjectId = inProjectId;

            linkedContentView.setVisibility(View.VISIBLE);
            addPhotosLayout.setVisibility(View.INVISIBLE);

            // set photo
            (this.findViewById(R.id.new_msg_linked_content_photo)).setVisibility(View.VISIBLE);
            (this.findViewById(R.id.new_msg_linked_content_photo_border)).setVisibility(View.VISIBLE);
            (this.findViewById(R.id.new_msg_linked_content_photo_dummy)).setVisibility(View.INVISIBLE);

            // Loads the project photo by id into the linked-content image, showing image_broken if
            // loading fails.
            AppUtils.getInstance().loadImage(this, (ImageView)this.findViewById(R.id.new_msg_linked_content_photo),
                    linkedProjectPhotoId, true, false, false, true,
                    R.drawable.image_broken, null, null, null);


            // set texts
            ((TextView) this.findViewById(R.id.new_msg_linked_content_title)).setText(inTitle);
            ((TextView) this.findViewById(R.id.new_msg_linked_content_description)).setText(String.format(getString(R.string.chat_message_made_by),
                    SyncManager.getInstance().getUser(inUserId).getDisplayName()));

        } else {
            clearLinkedContent();
        }
    }

    /**
     * Links a user known to SyncManager and shows their photo, display name and username in the
     * linked-content area; an unknown id clears linked content instead.
     */
    public final void showLinkedUser(Integer inUserId) {
        User user = SyncManager.getInstance().getUser(inUserId);

        if (user != null) {
            linkedUserId = inUserId;

            linkedContentView.setVisibility(View.VISIBLE);
            addPhotosLayout.setVisibility(View.INVISIBLE);

            // A photo id above 0 means the user has a photo; null or 0 shows the bundled dummy
            // image with the real photo views hidden.
            if (user.getPhoto() != null && user.getPhoto() > 0) {
                // set photo
                (this.findViewById(R.id.new_msg_linked_content_photo)).setVisibility(View.VISIBLE);
                (this.findViewById(R.id.new_msg_linked_content_photo_border)).setVisibility(View.VISIBLE);
                (this.findViewById(R.id.new_msg_linked_content_photo_dummy)).setVisibility(View.INVISIBLE);

                AppUtils.getInstance().loadImage(this, (ImageView)this.findViewById(R.id.new_msg_linked_content_photo),
                        user.getPhoto(), true, false, false, true,
                        R.drawable.profile_dummy, null, null, null);
            } else {
                // set dummy photo
                (this.findViewById(R.id.new_msg_linked_content_photo)).setVisibility(View.INVISIBLE);
                (this.findViewById(R.id.new_msg_linked_content_photo_border)).setVisibility(View.INVISIBLE);
                (this.findViewById(R.id.new_msg_linked_content_photo_dummy)).setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.profile_dummy).into((ImageView) this.findViewById(R.id.new_msg_linked_content_photo_dummy));
            }

            // set texts
            ((TextView)this.findViewById(R.id.new_msg_linked_content_title)).setText(user.getDisplayName());
            ((TextView)this.findViewById(R.id.new_msg_linked_content_description)).setText(user.getUsername());
        } else {
            clearLinkedContent();
        }
    }

    /**
     * Keeps the filled slots packed toward the front, shows the filled buttons plus one empty one,
     * and hides the link buttons while any photo is present. onActivityResult calls it after every
     * slot change.
     */
    public final void updatePhotoSlots() {
        try {
            for (int i = 0; i < photoFiles.length; i++) {
                if (i + 1 < photoFiles.length) {
                    // Moves a file from the next slot into an empty one, along with its hash and
                    // thumbnail. Example: [A, null, C] becomes [A, C, null] when i is 1; each file
                    // moves at most one position per call.
                    if (photoFiles[i] == null && photoFiles[i + 1] != null) {
                        photoFiles[i] = photoFiles[i + 1];
                        photoNames[i] = photoNames[i + 1];
                        Glide.with(this).load(photoFiles[i]).apply(RequestOptions.centerCropTransform()).into(addPhotoButtons[i]);

                        photoFiles[i + 1] = null;
                        photoNames[i + 1] = null;
                        Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[i + 1]);
                    }
                }
            }

            // now make sure at maximum N+1 photo slots are shown
            int usedSlots = 0;
            for (int j = 0; j < photoFiles.length; j++) {
                if (photoFiles[j] != null) {
                    usedSlots++;
                }
            }

            for (int k = 0; k < photoFiles.length; k++) {
                // Buttons up to index usedSlots show: with one photo, buttons 0 and 1 are visible
                // and 2 is gone; with three photos all are visible.
                if (k <= usedSlots) {
                    addPhotoButtons[k].setVisibility(View.VISIBLE);
                } else {
                    addPhotoButtons[k].setVisibility(View.GONE);
                }
            }

            // if photos were added, do not show the link buttons
            if (usedSlots > 0) {
                linkUserButton.setVisibility(View.GONE);
                linkUserButtonWord.setVisibility(View.GONE);
                linkProjectButton.setVisibility(View.GONE);
                linkProjectButtonWord.setVisibility(View.GONE);
            } else {
                linkUserButton.setVisibility(View.VISIBLE);
                linkUserButtonWord.setVisibility(View.VISIBLE);
                linkProjectButton.setVisibility(View.VISIBLE);
                linkProjectButtonWord.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

    }

    // ===================
    // ACTIVITY AND SETUP
    // ===================

    public final void updateSendButton(boolean inCheckUser) {
        // When inCheckUser is false, canSend is recomputed from hasAccessToUser for the chat
        // partner; when true, the stored value is kept and only the color is applied.
        try {
            if (!inCheckUser) {
                canSend = SyncManager.getInstance().hasAccessToUser(currentUser.getUserId());
            }

            if (!canSend) {
                sendButton.setTextColor(this.getResources().getColor(R.color.colorGrayedOut));
            } else {
                sendButton.setTextColor(this.getResources().getColor(R.color.colorPrimary));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Dispatches by request code: 47938 and 47939 return a chosen user or project; 7 to 9 return a
     * cropped image for slot 0 to 2; 13, 4 to 6 and 1 to 3 return a shared, camera or picked image
     * that must be cropped first. Other codes go to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (requestCode == 47938) {
            if (resultCode == RESULT_OK && intent != null) {
                // user was chosen
                int chosenUserId = intent.getIntExtra("chosenUser", -1);
                // getIntExtra defaults to -1, so a result without "chosenUser" fails the "> 0"
                // test and nothing is linked.
                if (chosenUserId > 0 && SyncManager.getInstance().getUser(chosenUserId) != null) {
                    showLinkedUser(chosenUserId);
                }
            }

        } else if (requestCode == 47939) {
            if (resultCode == RESULT_OK) {
                // project was chosen
                String chosenProjectIdentifier = intent.getStringExtra("chosenProjectIdentifier");
                // Only the identifier is checked here; showLinkedProject validates the remaining
                // extras and clears the link if any are missing.
                if (!TextUtils.isEmpty(chosenProjectIdentifier)) {
                    showLinkedProject(intent.getIntExtra("chosenProjectUserId", -1),
                            intent.getStringExtra("chosenProjectTiItle"),
                            chosenProjectIdentifier,
                            intent.getIntExtra("chosenProjectId", -1),
                            intent.getIntExtra("chosenProjectPhoto", -1));
                }
            }


        } else if (requestCode == 7 || requestCode == 8 || requestCode == 9) {
            // The crop screen returns the written File under "file"; a result without it is
            // neither accepted nor cleared.
            if (resultCode == RESULT_OK && intent.getExtras() != null && intent.getExtras().containsKey("file")) {

                // photo was imported and cropped -> save and show
                int index = -1;
                // The two other slot indexes, whose hashes the new image is compared with.
                int mustDiffer1 = -1;
                int mustDiffer2 = -1;
                if (requestCode == 7) {
                    index = FIRST_INDEX;
                    mustDiffer1 = SECOND_INDEX;
                    mustDiffer2 = THIRD_INDEX;
                } else if (requestCode == 8) {
                    index = SECOND_INDEX;
                    mustDiffer1 = FIRST_INDEX;
                    mustDiffer2 = THIRD_INDEX;
                } else if (requestCode == 9) {
                    index = THIRD_INDEX;
                    mustDiffer1 = FIRST_INDEX;
                    mustDiffer2 = SECOND_INDEX;
                }

                if (index >= 0) {
                    // The new file is stored before the duplicate check so a duplicate can be
                    // removed by the cancel path below.
                    photoFiles[index] = (File)intent.getExtras().get("file");
                    photoNames[index] = AppUtils.getInstance().md5OfFile(photoFiles[index].getAbsolutePath());

                    // A null hash skips the comparison and the image is kept. When the other slot
                    // is empty, equals(null) is false, so an empty slot never counts as a
                    // duplicate.
                    if (photoNames[index] == null || (!photoNames[index].equals(photoNames[mustDiffer1]) && !photoNames[index].equals(photoNames[mustDiffer2])) ) {
                        Glide.with(this).load(photoFiles[index]).apply(RequestOptions.centerCropTransform()).into(addPhotoButtons[index]);
                    } else {
                        Toast.makeText(this, R.string.removed_duplicate_toast, Toast.LENGTH_LONG).show();
                        // Re-enters with RESULT_CANCELED and a null intent, a path that reads no
                        // extras; it clears this slot and runs updatePhotoSlots and the
                        // pending-image step. The return keeps this outer call from running them a
                        // second time.
                        this.onActivityResult(requestCode, RESULT_CANCELED, null);
                        return;
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled or rejected crop empties its slot, including one the camera had just
                // filled.
                if (requestCode == 7) {
                    photoFiles[0] = null;
                    photoNames[0] = null;
                    Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[FIRST_INDEX]);
                } else if (requestCode == 8) {
                    photoFiles[1] = null;
                    photoNames[1] = null;
                    Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[SECOND_INDEX]);
                } else if (requestCode == 9) {
                    photoFiles[2] = null;
                    photoNames[2] = null;
                    Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[THIRD_INDEX]);
                }
            }

            // Runs after both accept and cancel so the buttons always match photoFiles before the
            // next queued image picks its slot.
            this.updatePhotoSlots();

            // Check if any images are pending and process next
            if (pendingImages != null) {
                // Continues a multi-selection; each crop result triggers the next crop until the
                // list is null.
                this.processPendingImages();
            }

        } else if (requestCode == 13 || requestCode == 4 || requestCode == 5 || requestCode == 6 || requestCode == 1 || requestCode == 2 || requestCode == 3) {
            // A successful result produces either one crop request or a queue of them; a cancel
            // resets the slot the request belonged to.
            if (resultCode == RESULT_OK) {
                try {
                    // Files were selected

                    ArrayList<Uri> importedUriList = new ArrayList<>();
                    // Only picker codes 1 to 3 carry Uris: clip data when several items came back,
                    // otherwise the single data Uri.
                    if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
                        if (intent.getClipData() != null) {
                            // multiple images were selected
                            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                                importedUriList.add(intent.getClipData().getItemAt(i).getUri());
                            }
                        } else if (intent.getData() != null) {
                            importedUriList.add(intent.getData());
                        }
                    }

                    // setup activity call in all cases
                    Intent cropIntent = new Intent(this, ManipulateImageActivity.class);
                    // Created before knowing which branch runs, so every crop request below reuses
                    // this one output file.
                    File outputFile = File.createTempFile(AppUtils.getInstance().nowSeconds() + ".jpg", null, this.getCacheDir());
                    outputFile.deleteOnExit();
                    cropIntent.putExtra("file", outputFile);

                    // Camera results, shared images and a single pick each map straight to a crop
                    // code: 13, 1 and 4 go to slot 0 with 7, 2 and 5 to slot 1 with 8, 3 and 6 to
                    // slot 2 with 9.
                    if (requestCode == 13 || requestCode == 4 || requestCode == 5 || requestCode == 6 || importedUriList.size() == 1) {
                        // deal with exactly one image being returned here
                        if (requestCode == 13) {
                            // For code 13 the "image" extra is the File placed there by onStart.
                            File imagePath = (File)intent.getSerializableExtra("image");
                            cropIntent.putExtra("image", Uri.fromFile(imagePath));

                            startActivityForResult(cropIntent, 7);
                        } else if (requestCode == 1) {
                            cropIntent.putExtra("image", intent.getData());

                            startActivityForResult(cropIntent, 7);
                        } else if (requestCode == 2) {
                            cropIntent.putExtra("image", intent.getData());

                            startActivityForResult(cropIntent, 8);
                        } else if (requestCode == 3) {
                            cropIntent.putExtra("image", intent.getData());

                            startActivityForResult(cropIntent, 9);
                        } else if (requestCode == 4 && photoFiles[FIRST_INDEX] != null && photoFiles[FIRST_INDEX].exists()) {
                            cropIntent.putExtra("image", Uri.fromFile(photoFiles[FIRST_INDEX]));

                            startActivityForResult(cropIntent, 7);
                        } else if (requestCode == 5 && photoFiles[SECOND_INDEX] != null && photoFiles[SECOND_INDEX].exists()) {
                            cropIntent.putExtra("image", Uri.fromFile(photoFiles[SECOND_INDEX]));

                            startActivityForResult(cropIntent, 8);
                        } else if (requestCode == 6 && photoFiles[THIRD_INDEX] != null && photoFiles[THIRD_INDEX].exists()) {
                            cropIntent.putExtra("image", Uri.fromFile(photoFiles[THIRD_INDEX]));

                            startActivityForResult(cropIntent, 9);
                        }

                    } else if (importedUriList.size() > this.countEmptyPhotoSlots()) {
                        // Example: with one photo already chosen, two slots are empty, so picking
                        // three images shows this message with the number 2 and imports nothing.
                        Toast.makeText(this, String.format(getString(R.string.select_multiple_images_too_many), this.countEmptyPhotoSlots()), Toast.LENGTH_LONG).show();
                    } else {
                        // start processing all images
                        pendingImages = importedUriList;
                        // Several images always fill free slots from the lowest index, whichever
                        // button started the pick.
                        this.processPendingImages();
                    }
                } catch (IOException ioE) {
                    AppResourceHolder.getInstance().logException(ioE);
                    Toast.makeText(this, R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
                }

            } else if (resultCode == RESULT_CANCELED) {
                // the selection was cancelled -> reset the slot
                if (requestCode == 4 || requestCode == 1) {
                    // Clears the slot's file and thumbnail; for camera codes this drops the
                    // capture target set by takePhoto.
                    photoFiles[0] = null;
                    Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[FIRST_INDEX]);
                } else if (requestCode == 5 || requestCode == 2) {
                    photoFiles[1] = null;
                    Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[SECOND_INDEX]);
                } else if (requestCode == 6 || requestCode == 3) {
                    photoFiles[2] = null;
                    Glide.with(this).load(R.drawable.add_photo).into(addPhotoButtons[THIRD_INDEX]);
                }
            }

            this.updatePhotoSlots();
        } else {
            // Codes this activity does not handle go to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Sets up the screen for the user in the "userId" extra: contact header, message list, input,
     * link and photo buttons, then the send-button state. Any failure in that setup is logged and
     * closes the activity.
     */
    @Override
    public final void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        try {
            // Errors while giving the login session the application context are ignored.
            SyncSession.getLoginSession().initContext(getApplicationContext());
        } catch (Exception e) {}

        // Without a connection the activity is closed after a message.
        if (!AppUtils.getInstance().isOnline()) {
            // if we have no Internet connection, we cannot show or send messages
            Toast.makeText(this, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
            this.finish();
        }

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_chat);

        AppUtils.getInstance().showAd(this, (RelativeLayout)findViewById(R.id.chat_activity_ad), getString(R.string.ad_admob_chat_activity), null);

        try {
            int userId = this.getIntent().getIntExtra("userId", -1);
            this.currentUser = SyncManager.getInstance().getUser(userId);

            if (this.currentUser == null) {
                throw new IllegalArgumentException("No valid user provided.");
            }

            // if the chat was deleted before, bring it back to life
            if (SyncManager.getInstance().getStringSetCopy("us_cD", new HashSet<String>()).contains(String.valueOf(currentUser.getUserId()))) {
                // The chat partner's id appears as a string in the "us_cD" set; opening the chat
                // unmarks it and tells the user.
                SyncManager.getInstance().setChatDeleted(currentUser.getUserId(), false);
                Toast.makeText(this, String.format(getString(R.string.chat_restoring), currentUser.getDisplayName()), Toast.LENGTH_SHORT).show();
            }

            // Only stored here; onStart passes the image to the crop flow and parses the text as a
            // link.
            if (getIntent().hasExtra("image")) {
                pendingImage = (File)getIntent().getSerializableExtra("image");
            }

            if (getIntent().hasExtra("text")) {
                pendingText = getIntent().getStringExtra("text");
            }

            SyncManager.getInstance().getLongPref(0l, "ctr_" + SyncManager.getInstance().getUserKey() + "_" + currentUser.getUserId());

            // to display the link boxes below the edittext field
            linkedContentView = (RelativeLayout)this.findViewById(R.id.new_msg_linked_content);
            // No link is shown at start, so the photo area is visible in its place.
            linkedContentView.setVisibility(View.INVISIBLE);
            linkedContentView.setOnClickListener(new ChatActionListener(this, 0));

            addPhotosLayout = (RelativeLayout)this.findViewById(R.id.chat_rl_add_photos);
            addPhotosLayout.setVisibility(View.VISIBLE);

            // build list of messages (recycler) with layout manager
            chatList = (RecyclerView)this.findViewById(R.id.chat_list);
            int extraLayoutSpace;
            try {
                // Pre-caches one and a half screen heights in dp; example: 1920 px at density 3.0
                // is 640 dp, giving 960. A result of 0 or an error falls back to 1000.
                extraLayoutSpace = (int) ((this.getResources().getDisplayMetrics().heightPixels / this.getResources().getDisplayMetrics().density) * 1.5);
                if (extraLayoutSpace == 0) {
                    extraLayoutSpace = 1000;
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                extraLayoutSpace = 1000;
            }
            chatLayoutManager = new PreCachingLinearLayoutManager(extraLayoutSpace);
            chatList.setHasFixedSize(true);
            chatList.setItemViewCacheSize(25);
            chatList.setDrawingCacheEnabled(true);
            chatList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            chatList.setLayoutManager(chatLayoutManager);
            chatList.setAdapter(chatAdapter);

            // build chat adapter for UI
            this.messages = new ArrayList();
            this.chatAdapter = new ChatAndDiaryAdapter(this);
            // Stable ids must be set before the adapter goes to the RecyclerView, since
            // setHasStableIds throws once the adapter has observers.
            this.chatAdapter.setHasStableIds(true);
            chatList.setAdapter(this.chatAdapter);

            this.historyLoadingView = (TextView)this.findViewById(R.id.chat_loading_message_history);
            this.historyLoadingView.setVisibility(View.VISIBLE);

            // setup input fields and send button for new messages
            this.messageInput = (NoMultipleWhitespacesNoIllegalEditText)this.findViewById(R.id.chat_et_text_message);
            this.messageInput.setAllowEmojis(true);
            this.messageInput.setHint(String.format(getString(R.string.chat_your_message), currentUser.getDisplayName()));
            // Watches the text as it is typed, passing this activity to ChatLinkWatcher.
            this.messageInput.addTextChangedListener(new ChatLinkWatcher(this));

            // show author details (name and photo)
            ((TextView)this.findViewById(R.id.chat_author_tv_shown_name)).setText(currentUser.getDisplayName());
            ((TextView)this.findViewById(R.id.chat_author_tv_user_name)).setText(currentUser.getUsername());

            // A photo id above 0 shows the partner's photo; otherwise the dummy image shows with
            // the photo and its border hidden.
            if (currentUser.getPhoto() != null && currentUser.getPhoto() > 0) {
                // set photo
                (this.findViewById(R.id.chat_author_iv_user_photo)).setVisibility(View.VISIBLE);
                (this.findViewById(R.id.chat_author_iv_user_photo_border)).setVisibility(View.VISIBLE);
                (this.findViewById(R.id.chat_author_iv_user_photo_dummy)).setVisibility(View.INVISIBLE);

                AppUtils.getInstance().loadImage(this, (ImageView)this.findViewById(R.id.chat_author_iv_user_photo),
                        currentUser.getPhoto(), true, false, false, true,
                        R.drawable.profile_dummy, null, null, null);
            } else {
                // set dummy photo
                (this.findViewById(R.id.chat_author_iv_user_photo)).setVisibility(View.INVISIBLE);
                (this.findViewById(R.id.chat_author_iv_user_photo_border)).setVisibility(View.INVISIBLE);
                (this.findViewById(R.id.chat_author_iv_user_photo_dummy)).setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.profile_dummy).into((ImageView) this.findViewById(R.id.chat_author_iv_user_photo_dummy));
            }

            // when clicking one of the elements, open view
            ChatActionListener chatUserListener = new ChatActionListener(this, 1);
            // The same listener is shared by the photo, display name and username.
            this.findViewById(R.id.chat_author_iv_user_photo_container).setOnClickListener(chatUserListener);
            this.findViewById(R.id.chat_author_tv_shown_name).setOnClickListener(chatUserListener);
            this.findViewById(R.id.chat_author_tv_user_name).setOnClickListener(chatUserListener);

            // show heart "is favorite"
            ImageView favoriteHeart = (ImageView)this.findViewById(R.id.chat_heart);
            if (this.currentUser.isFavorite()) {
                Glide.with(this).load(R.drawable.user_favorite_no_white_border).into(favoriteHeart);
            } else {
                Glide.with(this).load(R.drawable.user_favorite_disabled_no_white_border).into(favoriteHeart);
            }
            // The heart reflects isFavorite when the screen opens; clicks go to ViewClickHandler
            // with action 10.
            favoriteHeart.setOnClickListener(new ViewClickHandler(this, 10, favoriteHeart));

            // report icon
            ImageView reportIcon = (ImageView)this.findViewById(R.id.chat_report);
            Glide.with(this).load(R.drawable.report).into(reportIcon);
            // Each ChatActionListener gets this activity and an action number; 0 to 8 are used
            // across the views here.
            reportIcon.setOnClickListener(new ChatActionListener(this, 2));

            sendStatusView = (TextView)this.findViewById(R.id.chat_send_message_status);
            linkUserButton = (ImageButton)this.findViewById(R.id.link_user);
            linkUserButtonWord = (TextView)this.findViewById(R.id.link_user_word);
            linkProjectButton = (ImageButton)this.findViewById(R.id.link_project);
            linkProjectButtonWord = (TextView)this.findViewById(R.id.link_project_word);
            Glide.with(this).load(R.drawable.chat_share_user).into(linkUserButton);
            Glide.with(this).load(R.drawable.chat_share_sewing_piece).into(linkProjectButton);

            linkUserButton.setOnClickListener(new ChatActionListener(this, 3));
            linkProjectButton.setOnClickListener(new ChatActionListener(this, 4));

            // add_photos in message button to take or choose pictures
            addPhotoButtons = new ImageButton[3];
            addPhotoButtons[FIRST_INDEX] = (ImageButton)this.findViewById(R.id.chat_add_photos_1);
            addPhotoButtons[SECOND_INDEX] = (ImageButton)this.findViewById(R.id.chat_add_photos_2);
            addPhotoButtons[THIRD_INDEX] = (ImageButton)this.findViewById(R.id.chat_add_photos_3);
            // Runs only after the three buttons and the link buttons are bound, since it sets all
            // of them.
            this.resetPhotoSlots();
            addPhotoButtons[FIRST_INDEX].setOnClickListener(new ChatActionListener(this, 5));
            addPhotoButtons[SECOND_INDEX].setOnClickListener(new ChatActionListener(this, 6));
            addPhotoButtons[THIRD_INDEX].setOnClickListener(new ChatActionListener(this, 7));

            // make sure send button is created and check permission
            sendButton = (Button)this.findViewById(R.id.chat_send);
            sendButton.setOnClickListener(new ChatActionListener(this, 8));
            // Runs last because it needs both sendButton and currentUser.
            this.updateSendButton(false);

        } catch (Exception e) {
            // Covers a missing user as well as any setup error: the activity closes rather than
            // show a half-built chat.
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    /**
     * Permission results 10, 11 and 12 retry takePhoto for slot 0, 1 or 2; others go to the
     * superclass.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case 10:
                    // An empty grantResults array, as for an interrupted request, is handled as a
                    // denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePhoto(FIRST_INDEX);
                    } else {
                        Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
                    }

                    break;
                case 11:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePhoto(SECOND_INDEX);
                    } else {
                        Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
                    }

                    break;
                case 12:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePhoto(THIRD_INDEX);
                    } else {
                        Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
                    }

                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            Toast.makeText(this, R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onResume() {
        // Each resume builds a fresh timer, so refreshing restarts after onStop cancelled the old
        // one.
        super.onResume();

        try {
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        } else {
            refreshTimer.cancel();
            refreshTimer = new Timer();
        }

        if (currentUser != null && !isFinishing() && !isDestroyed()) {
            // Interval comes from the "chtIff" preference, in seconds; values below 1 fall back to
            // 15. The first run happens at once and then every interval, e.g. 15 s gives a period
            // of 15000 ms on the Timer's own thread.
            long intervalInSeconds = SyncManager.getInstance().getLongPref(15l, "chtIff");
            if (intervalInSeconds < 1l) {
                // default to 15 seconds
                intervalInSeconds = 15l;
            }

            refreshTimer.scheduleAtFixedRate(new ChatRefreshTask(3, this), 0, intervalInSeconds * 1000l);
        }


        try {
            // check if a notification is open and needs to be closed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getActiveNotifications needs API 23, hence the version check.
                int notificationId = SyncManager.getInstance().getIntPref(-1, "chNotId");
                if (notificationId != -1) {
                    Set<String> usersToNotify = SyncManager.getInstance().getStringSetPref("chNotUsers", null);
                    // The stored notification is removed only when it covers this partner alone;
                    // one that also covers other chats stays.
                    if (usersToNotify != null && usersToNotify.size() == 1 && usersToNotify.contains(String.valueOf(currentUser.getUserId()))) {
                        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                        // Cancels only if the notification is still shown, matched by the stored
                        // id.
                        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                        for (int i = 0; i < activeNotifications.length; i++) {
                            if (activeNotifications[i].getId() == notificationId) {
                                notificationManager.cancel(notificationId);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Uses what onCreate stored from the Intent: a shared image goes through the same path as
     * result code 13, and shared text that looks like a single-line user or diary link becomes
     * linked content.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // Fade in and out replace the default transition.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // if activity was started by sharing a picture to the app -> load picture and call onActivityResult
        if (pendingImage != null) {
            // Builds an Intent like the one code 13 expects, with the File under "image", and
            // sends it through onActivityResult; clearing pendingImage afterwards makes this
            // happen once per share.
            Intent emulateIntent = new Intent();
            emulateIntent.putExtra("image", pendingImage);
            this.onActivityResult(13, RESULT_OK, emulateIntent);
            pendingImage = null;
        }

        // if we received a link to a user or a diary entry, link it to the new message
        String sharedLink = this.pendingText;

        // The text must begin with an accepted user or diary prefix and hold no line break; any
        // other text is ignored.
        if (sharedLink != null &&
                (sharedLink.startsWith("https://site-one.example/") || sharedLink.startsWith("https://site-two.example/")) && !sharedLink.contains("\n")
                && (sharedLink.startsWith("https://site-one.example/diary/") || sharedLink.startsWith("https://site-two.example/diary/")
                || sharedLink.startsWith("https://site-one.example/user/") || sharedLink.startsWith("https://site-two.example/user/")) ) {
            // Intent extras describing the link are used when present, so no network call is
            // needed. Each branch that handles the link clears pendingText; offline it stays for
            // the next start.
            if ((sharedLink.startsWith("https://site-one.example/user/") || sharedLink.startsWith("https://site-two.example/user/"))
                    && getIntent() != null && getIntent().hasExtra("linkUser")) {
                this.pendingText = null;
                int sharedUserId = getIntent().getIntExtra("linkUser", -1);
                this.showLinkedUser(sharedUserId);

            } else if ((sharedLink.startsWith("https://site-one.example/diary/") || sharedLink.startsWith("https://site-two.example/diary/"))
                    && this.getIntent() != null && this.getIntent().hasExtra("chosenProjectId") && this.getIntent().hasExtra("chosenProjectIdentifier")
                    && this.getIntent().hasExtra("chosenProjectUserId") && this.getIntent().hasExtra("chosenProjectTiItle")
                    && this.getIntent().hasExtra("chosenProjectPhoto")) {
                this.pendingText = null;
                this.showLinkedProject(this.getIntent().getIntExtra("chosenProjectUserId", -1),
                        this.getIntent().getStringExtra("chosenProjectTiItle"),
                        this.getIntent().getStringExtra("chosenProjectIdentifier"),
                        this.getIntent().getIntExtra("chosenProjectId", -1),
                        this.getIntent().getIntExtra("chosenProjectPhoto", -1));

            } else if (AppUtils.getInstance().isOnline()) {
                this.pendingText = null;
                // fall back: resolve the link online
                ProgressDialog progressDialog = new ProgressDialog(this);
                // The dialog can't be dismissed while ProjectSaveTask resolves the link; the task
                // receives the dialog.
                progressDialog.setCancelable(false);
                progressDialog.setTitle(R.string.progress_dialog_default_title);
                progressDialog.setMessage(getString(R.string.progress_dialog_default_text));
                progressDialog.show();

                ProjectSaveTask projectSaveTask = new ProjectSaveTask(this, progressDialog, sharedLink.trim(), true);
                // Runs on the thread-pool executor so the task is not queued behind other
                // AsyncTasks on the default serial executor.
                projectSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Stops chat refreshing while the screen is not visible; onResume starts a new timer.
     */
    @Override
    public final void onStop() {
        // Errors from cancelling are ignored so super.onStop always runs.
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
            } catch (Exception e) {}
        }

        super.onStop();
    }
}
