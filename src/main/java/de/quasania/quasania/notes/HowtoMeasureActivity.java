/*
 * Shows a measuring-guide screen: a base figure image, plus an overlay image, a header and a
 * description chosen by the optional "field" intent extra. onCreate inflates the layout, finds the
 * views, loads the base figure and then matches the extra against a fixed set of keys. A match
 * loads that key's overlay drawable and texts and sets a flag; without a match, the overlay is
 * hidden and both texts are cleared. Any exception during creation is logged and the activity
 * finishes. onResume reconnects the login session and AppUtils to this activity each time it comes
 * to the foreground, and onStart applies a fade transition.
 */
package de.quasania.quasania.notes;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account2.SyncSession;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

public class HowtoMeasureActivity extends AppCompatActivity {

    /**
     * These view fields are null until onCreate has called setContentView and findViewById. They
     * are assigned once there and not reassigned afterwards.
     */
    public ImageView imageView;
    public ImageView overlayImageView;
    public TextView headerView;
    public TextView descriptionView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // All of onCreate runs inside this try, so a missing view, a null extra or a missing
        // resource ends in logging and finish() rather than an uncaught crash.
        try {
            // Call parent
            super.onCreate(savedInstanceState);

            // Try to set app context
            try {
                // Failures here are dropped without logging, and creation carries on without the
                // session context.
                SyncSession.getLoginSession().initContext(this.getApplicationContext());
            } catch (Exception ignored) {
            }

            // Set the layout's XML
            setContentView(de.quasania.quasania.R.layout.activity_howto_measure);

            // Find our needed views
            this.headerView = findViewById(de.quasania.quasania.R.id.howto_measure_header);
            this.descriptionView = findViewById(de.quasania.quasania.R.id.howto_measure_description);
            this.overlayImageView = findViewById(de.quasania.quasania.R.id.howto_measure_image_overlay);
            // findViewById returns null for an id absent from the layout. The first use,
            // setLetterSpacing just below, would then throw into the outer catch.
            this.imageView = findViewById(de.quasania.quasania.R.id.howto_measure_image);
            // Letter spacing is measured in ems, so 0.1 adds a tenth of the text size between
            // header characters. The base figure is loaded into imageView before the switch, so it
            // shows whichever field is chosen.
            this.headerView.setLetterSpacing(0.1f);

            // Load default image
            Glide
                    .with(this)
                    .load(de.quasania.quasania.R.drawable.size_note_woman_1024)
                    .into(this.imageView)
                    .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_woman_1024));

            // Specific image to show on given field
            boolean specificImageLoaded = false;

            // Check for specific field name
            if (this.getIntent().hasExtra("field")) {
                // hasExtra does not guarantee a non-null string: an extra stored as null makes
                // this string switch throw NullPointerException, which the outer catch turns into
                // finish(). Java matches string cases with equals, so labels are case-sensitive
                // and must match exactly. A key matching no case leaves specificImageLoaded false.
                switch(this.getIntent().getStringExtra("field")) {

                    // Thigh length 1/2
                    case "field_thigh_length_1_2_howto":
                        // Each case names its drawable twice, in t and in the ContextCompat.b argument, and
                        // keep the two in step. Each case targets overlayImageView, not imageView,
                        // so the base figure is left in place.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_thigh_length_1_2)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_thigh_length_1_2));
                        // The header comes from the size_note_field string for the measurement,
                        // and the description from its size_description counterpart.
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_thigh_length_1_2);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_thigh_length_1_2);
                        // This flag is what keeps the overlay visible and the texts in place. A
                        // new case that omits it has its overlay hidden and its texts cleared by
                        // the block after the switch.
                        specificImageLoaded = true;
                        // Every case ends in break. Falling through would load the next case's
                        // overlay and overwrite these texts.
                        break;

                    // 3/4 side length
                    case "field_side_length_3_4_howto":
                        // Calling onLoadStarted on the target returned by into() sets the drawable
                        // on the view at once, so the overlay shows before Glide's own request
                        // completes.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_side_length_3_4)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_side_length_3_4));
                        // setText with an int id looks up the string resource for the current
                        // locale, so header and description follow the device language.
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_side_length_3_4);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_side_length_3_4);
                        // The flag is the only result of the switch read later; the views have
                        // already been updated by this point.
                        specificImageLoaded = true;
                        break;

                    // Side length to knee
                    case "field_side_length_to_knee_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_side_length_to_knee)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_side_length_to_knee));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_side_length_to_knee);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_side_length_to_knee);
                        specificImageLoaded = true;
                        break;

                    // Inner leg length
                    case "field_inner_leg_length":
                        // Unlike the other keys, this one has no _howto suffix, so a caller must
                        // send exactly field_inner_leg_length for this overlay to appear.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_inner_leg_length)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_inner_leg_length));
                        // As in every case, the header and description ids are compile-time
                        // constants of the app's R class, so a misspelled name fails the build
                        // rather than failing at run time.
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_inner_leg_length);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_inner_leg_length);
                        specificImageLoaded = true;
                        break;

                    // Head's circumference
                    case "field_head_circumference_howto":
                        // Glide.with(this) ties the request to this activity's lifecycle, so Glide
                        // stops it when the activity is destroyed.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_head_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_head_circumference));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_head_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_head_circumference);
                        specificImageLoaded = true;
                        break;

                    // Shoulders width
                    case "field_shoulder_width_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_shoulder_width)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_shoulder_width));
                        // Each case loads into the same overlayImageView, and at most one case
                        // matches per launch, so only one overlay is ever shown.
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_shoulder_width);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_shoulder_width);
                        specificImageLoaded = true;
                        break;

                    // Chest circumference
                    case "field_chest_circumference_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_chest_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_chest_circumference));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_chest_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_chest_circumference);
                        specificImageLoaded = true;
                        break;

                    // Chest depth
                    case "field_chest_depth_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_chest_depth)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_chest_depth));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_chest_depth);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_chest_depth);
                        specificImageLoaded = true;
                        break;

                    // Back width
                    case "field_back_width_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_back_width)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_back_width));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_back_width);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_back_width);
                        specificImageLoaded = true;
                        break;

                    // Back length
                    case "field_back_lengh_howto":
                        // The key, the drawable and the description are spelled back_lengh, while
                        // the header uses size_note_field_back_length. Each name must stay as
                        // spelled to match its resource.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_back_lengh)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_back_lengh));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_back_length);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_back_lengh);
                        specificImageLoaded = true;
                        break;

                    // Waist circumference
                    case "field_waist_circumference_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_waist_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_waist_circumference));
                        // If an id pointed to a missing resource, setText(int) would throw
                        // Resources.NotFoundException, and the outer handler would catch it.
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_waist_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_waist_circumference);
                        specificImageLoaded = true;
                        break;

                    // Waist length
                    case "field_waist_length_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_waist_length)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_waist_length));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_waist_length);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_waist_length);
                        specificImageLoaded = true;
                        break;

                    // Belly circumference
                    case "field_belly_circumference_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_belly_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_belly_circumference));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_belly_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_belly_circumference);
                        specificImageLoaded = true;
                        break;

                    // Upper arm circumference
                    case "field_upper_arm_circumference_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_upper_arm_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_upper_arm_circumference));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_upper_arm_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_upper_arm_circumference);
                        specificImageLoaded = true;
                        break;

                    // Arm length
                    case "field_arm_length_howto":
                        // The arm length key and its 3/4 variant below are distinct labels. A
                        // caller wanting the 3/4 overlay must send field_arm_length_3_4_howto,
                        // since a string switch does no prefix matching.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_arm_length)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_arm_length));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_arm_length);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_arm_length);
                        specificImageLoaded = true;
                        break;

                    // Arm length 3/4
                    case "field_arm_length_3_4_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_arm_length_3_4)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_arm_length_3_4));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_arm_length_3_4);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_arm_length_3_4);
                        specificImageLoaded = true;
                        break;

                    // Hip circumference
                    case "field_hip_circumference_howto":
                        // Glide.with(this), into() and onLoadStarted run on the main thread here,
                        // because onCreate is called on it.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_hip_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_hip_circumference));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_hip_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_hip_circumference);
                        specificImageLoaded = true;
                        break;

                    // Thighs circumference
                    case "field_thighs_circumference_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_thighs_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_thighs_circumference));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_thighs_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_thighs_circumference);
                        specificImageLoaded = true;
                        break;

                    // Calf circumference
                    case "field_calf_circumference_howto":
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_calf_circumference)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_calf_circumference));
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_calf_circumference);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_calf_circumference);
                        specificImageLoaded = true;
                        break;

                    // Side length
                    case "field_side_length_howto":
                        // Several keys share the side_length prefix (plain, 3_4 and to_knee); each
                        // is its own case and needs the exact string.
                        Glide
                                .with(this)
                                .load(de.quasania.quasania.R.drawable.size_note_field_side_length)
                                .into(this.overlayImageView)
                                .onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.size_note_field_side_length));
                        // This is the last case and it also ends in break, so a case appended
                        // after it does not receive fall-through.
                        this.headerView.setText(de.quasania.quasania.R.string.size_note_field_side_length);
                        this.descriptionView.setText(de.quasania.quasania.R.string.size_description_side_length);
                        specificImageLoaded = true;
                        break;
                }
            }

            // Hide overlay if not set
            if (!specificImageLoaded) {
                // Reached when there is no extra or when the key matched no case. GONE also frees
                // the overlay's layout space, unlike INVISIBLE.
                this.overlayImageView.setVisibility(View.GONE);

                // Set header and text empty
                this.descriptionView.setText("");
                // Clearing both texts replaces whatever the layout defines for these views with
                // empty text.
                this.headerView.setText("");
            }

        } catch (Exception e) {

            // Simply exit on errors
            AppResourceHolder.getInstance().logException(e);
            // The exception is logged first; finish() then closes the screen instead of leaving it
            // partly built.
            this.finish();
        }
    }

    /**
     * Runs on every return to the foreground, not only after onCreate, so the session context and
     * the activity held by AppUtils are set again each time.
     */
    @Override
    public final void onResume() {

        // Call parent method
        super.onResume();

        // Try to set app context
        try {
            SyncSession.getLoginSession().initContext(this.getApplicationContext());
        } catch (Exception ignored) {
        }

        // Set the activity context for AppUtils class
        try {
            // Registers this activity with AppUtils. Unlike initContext, a failure here is logged,
            // but it still does not stop the resume.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * The platform fade_in and fade_out animations are applied to the transition into this screen,
     * after super.onStart.
     */
    @Override
    public final void onStart() {

        // Call parent method
        super.onStart();

        // Use a fade transition for this activity
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
