/*
 * Lets the user crop and rotate an image whose Uri comes in the intent and writes the result to
 * the intent's output file. onCreate configures a CropImageView with a fixed 1:1 window, which is
 * oval for the "circle" shape, and caps the crop result at 500 pixels per side. The cancel,
 * rotate, ok and overlay-toggle views are wired to ManipulateImageClickListener with action
 * numbers. Loading the image is asynchronous and its completion goes to a HolderRunnable, so that
 * listener must be registered before loading starts. updateShapeOverlay picks the overlay icon
 * from overlayEnabled, the image's aspect and its rotation.
 */
package de.quasania.quasania.imagegallery;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropOverlayView;
import com.theartofdev.edmodo.cropper.CropWindowHandler;

import de.quasania.quasania.R;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.AppUtils;

import java.io.File;

import app.core.PreloadDefaults;

import app.account2.SyncSession;

import app.imagegallery.ManipulateImageClickListener;

import input.commit.HolderRunnable;

import app.log.AppResourceHolder;

/**
 * Activity to crop and rotate an image
 */
public class ManipulateImageActivity extends AppCompatActivity implements PreloadDefaults {
    /**
     * Holds a reference to ImageView showing the overlay
     */
    public ImageView shapeOverlay;
    /**
     * Label for shapeOverlay; it is shown and hidden together with the icon.
     */
    public TextView shapeOverlayWord;

    /**
     * The cropping imageView
     */
    public CropImageView cropView;

    /**
     * The code to init default
     */
    public static final int DEFAULT_CODE;

    static {
        // Assigned in a static initializer rather than at the declaration; its value is 0.
        DEFAULT_CODE = 0;
    }

    /**
     * Holds the output file to store the image into
     */
    public File outputFile;

    /**
     * Show the rectangle overlay instead of the square one
     */
    public boolean overlayEnabled = true;

    /**
     * On create entry point
     *
     * @param savedInstanceState Bundle - the saved instance state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            try {
                // Failures while initialising the session context are ignored, so the editor still
                // opens.
                SyncSession.getLoginSession().initContext(getApplicationContext());
            }
            catch (Exception ex) {
                //Not critical here
            }

            setContentView(R.layout.activity_manipulate_image);

            // The ad goes into the banner container before the crop view is set up.
            AppUtils.getInstance().showAd(this, (RelativeLayout) findViewById(R.id.manipulate_image_ad), getString(R.string.ad_admob_manipulate_image_activity), null);

            SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.manipulate_image_sliding_layout);
            // Touch is disabled on the sliding panel, so the user cannot drag it.
            slidingUpPanelLayout.setTouchEnabled(false);

            cropView = (CropImageView) findViewById(R.id.manipulate_image_crop_rotate_view);

            cropView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);

            shapeOverlay = (ImageView) findViewById(R.id.manipulate_image_square_rectangle);
            shapeOverlayWord = (TextView) findViewById(R.id.manipulate_image_square_rectangle_word);

            // The overlay is reached through the view's field directly. Aspect 1:1 combined with
            // the fixed ratio below keeps the crop window square for every shape.
            CropOverlayView cropOverlay = cropView.mCropOverlayView;
            cropOverlay.setAspectRatioX(1);
            cropOverlay.setAspectRatioY(1);

            cropView.setFixedAspectRatio(true);

            // "circle" gives an oval crop and "square" a square one, and both hide the overlay
            // toggle; any other value, or no extra, shows it.
            if (getIntent().hasExtra("shape") && getIntent().getStringExtra("shape").equals("circle")) {
                cropView.setCropShape(CropImageView.CropShape.OVAL);

                shapeOverlay.setVisibility(View.GONE);
                shapeOverlayWord.setVisibility(View.GONE);
            }
            else if (getIntent().hasExtra("shape") && getIntent().getStringExtra("shape").equals("square")) {
                shapeOverlay.setVisibility(View.GONE);
                shapeOverlayWord.setVisibility(View.GONE);
            }
            else {
                shapeOverlay.setVisibility(View.VISIBLE);
                shapeOverlayWord.setVisibility(View.VISIBLE);
            }

            shapeOverlay.setOnClickListener(new ManipulateImageClickListener(this, 0));

            // Registered before setImageUriAsync so the load-complete callback is not missed.
            cropView.setOnSetImageUriCompleteListener(new HolderRunnable(15, this));

            // If the extra is not a Uri, the cast throws and the outer catch closes the activity.
            cropView.setImageUriAsync((Uri) getIntent().getExtras().get("image"));

            //Limit the size of the crop result
            float maxCropResultSize = 500;
            CropWindowHandler cropLimits = cropView.mCropOverlayView.mCropWindowHandler;
            // Written straight into the window handler's fields, so a crop result is never larger
            // than 500 by 500.
            cropLimits.mMaxCropResultWidth = maxCropResultSize;
            cropLimits.mMaxCropResultHeight = maxCropResultSize;

            // If the "file" extra is absent, outputFile is left null.
            outputFile = (File) getIntent().getExtras().get("file");

            ImageView cancel = (ImageView) findViewById(R.id.manipulate_image_cancel);
            cancel.setOnClickListener(new ManipulateImageClickListener(this, 1));

            ImageView rotate = (ImageView) findViewById(R.id.manipulate_image_rotate);
            rotate.setOnClickListener(new ManipulateImageClickListener(this, 2));

            ImageView ok = (ImageView) findViewById(R.id.manipulate_image_ok);
            ok.setOnClickListener(new ManipulateImageClickListener(this, 3));

        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);

            // Any setup failure is logged and the activity closes instead of showing a partly
            // configured editor.
            finish();
        }
    }


    /**
     * Override Activity on start method to set the resuming animation
     */
    @Override
    public final void onStart() {
        super.onStart();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Override onResume to register this activity on resuming
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            try {
                // The session context is set again on each resume; a failure is ignored so the
                // activity is still registered below.
                SyncSession.getLoginSession().initContext(getApplicationContext());
            }
            catch (Exception ex) {
                //Not critical here
            }

            AppUtils.getInstance().setActivity(this);
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Updates the overlay image depending on the image orientation and rotation
     */
    public final void updateShapeOverlay() {
        // When overlayEnabled is false, the square icon is loaded even if the overlay is hidden.
        if (overlayEnabled) {
            try {
                if (shapeOverlay.getVisibility() == View.VISIBLE) {
                    Rect wholeImageRect = cropView.getWholeImageRect();

                    if (wholeImageRect != null) {
                        // Compares right with bottom to tell landscape from portrait. At 90 or 270
                        // degrees the choice flips. For example, a 1200 by 800 rect gets the
                        // landscape icon at 0 degrees and the portrait icon at 90.
                        if (wholeImageRect.right > wholeImageRect.bottom) {
                            if (cropView.getRotatedDegrees() == 0 || cropView.getRotatedDegrees() == 180) {
                                Glide.with(this).load(R.drawable.photo_rectangle_landscape).into(shapeOverlay);
                            }
                            else {
                                Glide.with(this).load(R.drawable.photo_rectangle_portrait).into(shapeOverlay);
                            }
                        }
                        else {
                            if (cropView.getRotatedDegrees() == 0 || cropView.getRotatedDegrees() == 180) {
                                Glide.with(this).load(R.drawable.photo_rectangle_portrait).into(shapeOverlay);
                            }
                            else {
                                Glide.with(this).load(R.drawable.photo_rectangle_landscape).into(shapeOverlay);
                            }
                        }
                    }
                    else {
                        // With no image rect available, the portrait icon is used.
                        Glide.with(this).load(R.drawable.photo_rectangle_portrait).into(shapeOverlay);
                    }
                }
            }
            catch (Exception ex) {
                // Any error also falls back to the portrait icon before it is logged.
                Glide.with(this).load(R.drawable.photo_rectangle_portrait).into(shapeOverlay);

                AppResourceHolder.getInstance().logException(ex);
            }
        }
        else {
            Glide.with(this).load(R.drawable.photo_square).into(shapeOverlay);
        }
    }
}
