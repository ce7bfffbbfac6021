/*
 * Shows a fullscreen, swipeable gallery of either photo ids or local files passed in the launching
 * intent, and can share or save the current image. onCreate reads the intent, builds the adapter
 * over whichever source it finds and records that choice in showingFiles, which shareImage later
 * uses to decide where to look for the file. When storage permission must first be requested,
 * shareImage stores the position in the static pendingPosition, and onRequestPermissionsResult
 * calls it again with that value. onActivityResult copies sourceFile into the document the user
 * picked, so sourceFile must be set before that result arrives.
 */
package de.quasania.quasania.imagegallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.imagegallery.ImageGalleryAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import app.background.ServerTask;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

import androidx.core.app.ActivityCompat;

import app.dialog.ViewClickHandler;

/**
 * Activity to show images in a fullscreen gallery
 */
public class ImageGalleryActivity extends AppCompatActivity implements PreloadDefaults {
    /**
     * Adapter for the images to show
     */
    public ImageGalleryAdapter adapter;

    /**
     * Holds the files to show
     */
    public File[] files;

    /**
     * Holds the file to share
     */
    public File shareFile;

    /**
     * Holds internal source file
     */
    public File sourceFile;

    /**
     * Displaying files or database images
     */
    public boolean showingFiles;

    /**
     * Download or not
     */
    public boolean download;

    /**
     * Holds the photo ids to show
     */
    public int[] photoIds;

    /**
     * Temporary store current image position
     */
    public static int pendingPosition;

    /**
     * Create image gallery activity
     *
     * @param savedInstanceState Bundle - the saved instance state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // FLAG_SECURE is set before the content view, so gallery images are kept out of
            // screenshots and non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            setContentView(R.layout.image_gallery_fullscreen_view);

            SometimesNotSwipableImageViewPager viewPager = (SometimesNotSwipableImageViewPager) findViewById(R.id.image_gallery_pager);

            Intent gridViewIntent = getIntent();

            // With no position extra, the pager opens on the first page.
            int position = gridViewIntent.getIntExtra("position", 0);

            download = gridViewIntent.getBooleanExtra("download", false);

            // "photos" wins when both extras are present. If neither is present, no adapter is set
            // and showingFiles keeps its default of false.
            if (gridViewIntent.hasExtra("photos")) {

                photoIds = gridViewIntent.getIntArrayExtra("photos");

                adapter = new ImageGalleryAdapter(this, photoIds);

                viewPager.setAdapter(adapter);

                viewPager.setCurrentItem(position);

                showingFiles = false;
            }
            else {
                if (gridViewIntent.hasExtra("files")) {
                    try {
                        // If the extra comes back as a plain Object[], the cast throws and the
                        // catch copies each element into a new File[]; an element that is not a
                        // File throws again and reaches the outer handler.
                        files = (File[]) gridViewIntent.getExtras().get("files");
                    }
                    catch (ClassCastException cce) {
                        Object[] tempArray = (Object[]) gridViewIntent.getExtras().get("files");

                        files = new File[tempArray.length];

                        for (int i = 0; i < tempArray.length; i++) {
                            files[i] = (File) tempArray[i];
                        }
                    }

                    adapter = new ImageGalleryAdapter(this, files);

                    viewPager.setAdapter(adapter);

                    viewPager.setCurrentItem(position);

                    showingFiles = true;
                }
            }

            // The share icon is loaded only when the caller asked for downloads; otherwise both
            // the icon and its label are removed from the layout.
            if (download) {
                ImageView shareButton = (ImageView) findViewById(R.id.image_gallery_share);

                Glide.with(this).load(R.drawable.share_white).into(shareButton);

                shareButton.setOnClickListener(new ViewClickHandler(this, 7, viewPager));
            }
            else {
                findViewById(R.id.image_gallery_share).setVisibility(View.GONE);
                findViewById(R.id.image_gallery_share_word).setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            // Any setup failure, such as a missing view or a bad extra, is logged and the activity
            // closes instead of showing a half-built gallery.
            AppResourceHolder.getInstance().logException(ex);

            finish();
        }
    }

    /**
     * Share a photo
     *
     * @param position int - the photos position in the adapters array
     */
    public final void shareImage(int position) {
        try {
            // Reset first so a file from an earlier share is never reused when the lookups below
            // find nothing.
            shareFile = null;

            boolean permissionsGranted = true;

            //Check if permission is granted
            if (Build.VERSION.SDK_INT < 23) {
                permissionsGranted = true;
            }
            else {
                // Below API 23 there is no runtime check, and from API 33 the check is skipped. On
                // API 23 to 32, a missing grant stores the position, requests the permission with
                // the code that onRequestPermissionsResult matches, and ends this call without
                // sharing.
                if (Build.VERSION.SDK_INT < 33
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    permissionsGranted = false;

                    pendingPosition = position;

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 63463);
                }
            }

            if (permissionsGranted) {

                if (showingFiles) {
                    // The position is not bounds-checked; an out-of-range index throws and is only
                    // logged by the catch below.
                    if (files[position] != null && files[position].exists() && files[position].isFile()) {
                        shareFile = files[position];
                    }
                }
                else {
                    //Try to get the file from shared directory
                    File sharedFile = SyncManager.getInstance().getPhotoFile(photoIds[position], false, false);

                    // A file from the shared directory is preferred; otherwise the adapter's
                    // downloadedFiles map, keyed by pager position, is tried. In both cases only
                    // an existing regular file is accepted.
                    if (sharedFile != null && sharedFile.exists() && sharedFile.isFile()) {
                        shareFile = sharedFile;
                    }
                    else { //Try to get a temporarily downloaded file
                        if (adapter.downloadedFiles != null && adapter.downloadedFiles.containsKey(position)
                                && ((File) adapter.downloadedFiles.get(position)).exists() && ((File) adapter.downloadedFiles.get(position)).isFile()) {
                            shareFile = (File) adapter.downloadedFiles.get(position);
                        }
                    }
                }

                if (shareFile != null) {
                    // The file is decoded and inserted into MediaStore as a new image, and the
                    // chooser receives that content Uri instead of the raw file path.
                    Bitmap image = BitmapFactory.decodeFile(shareFile.getAbsolutePath());

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                    shareIntent.setType("image/jpeg");

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    // insertImage returns the content Uri of the new entry as a string, titled
                    // with the app name.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, getString(R.string.app_name), null);

                    Uri imageUri = Uri.parse(path);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                    startActivity(Intent.createChooser(shareIntent, getString(R.string.image_gallery_share_choose_app)));

                    // Cleared once the chooser is launched, so the field only holds a value while
                    // a share is in progress.
                    shareFile = null;
                }
                else {
                    //Image not available for sharing
                    Toast.makeText(this, R.string.image_gallery_share_image_not_available, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception ex) {
            // Failures here are logged only; the user sees no message.
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Override Activity on start method to set the resuming animation
     */
    @Override
    public final void onStart() {
        super.onStart();

        // Fade animations are applied on every start, including when returning to this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Override onResume to register this activity on resuming
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Registers this activity as the current one on each resume, so AppUtils follows it
            // after the user returns from another screen.
            AppUtils.getInstance().setActivity(this);
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Callback for intents answers
     *
     * @param requestCode int - holds the request code
     * @param resultCode int - holds the result code
     * @param data Intent - optional data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request code, with an adapter present, is handled;
        // data.getData() is the document the user chose as the target. Any other result goes to
        // the superclass.
        if (5317 == requestCode && resultCode == RESULT_OK && adapter != null) {
            ServerTask saveFileTask = null;

            try { //Save downloaded file
                if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {
                    FileInputStream fis = new FileInputStream(sourceFile);

                    try {
                        // If opening the output stream fails, the input stream is closed here
                        // before rethrowing. On success, both streams are handed to the ServerTask
                        // and this method does not close them.
                        saveFileTask = new ServerTask(ImageGalleryActivity.this, fis, getContentResolver().openOutputStream(data.getData()));
                    }
                    catch (Exception ex) {
                        fis.close();

                        throw ex;
                    }

                    // The thread pool executor runs the copy off the UI thread and lets it run
                    // alongside other AsyncTasks.
                    saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    //Show message that image is not available for saving
                    Toast.makeText(this, R.string.image_gallery_save_image_not_available, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callback for Android 6 explicit permission handling
     *
     * @param requestCode int - holds the request code
     * @param permissions String[] - holds the given permissions
     * @param grantResults int[] - bit field with all permissions
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant is checked, because shareImage requests a single permission; on
        // success the share resumes at the stored position. A denial is passed to the superclass
        // without informing the user.
        if (requestCode == 63463 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            //Permission accepted. Resume sharing
            shareImage(pendingPosition);
        }
        else {
            //Permission not granted
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
