/*
 * Shows a main image with a separate overlay image, plus a close button and Facebook and Instagram
 * buttons. Their clicks go to WhosBehindClickListener with indices 0, 1 and 2. The saturation
 * filter has its own try block, so a failure there is only logged and the rest of the screen still
 * builds. Any other setup failure finishes the activity and logs the exception. onStart sets a
 * fade transition, and onResume registers the activity with AppUtils.
 */
package de.quasania.quasania.pr;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import base.ActivityHost;

import app.sync.AppUtils;

import listener.WhosBehindClickListener;

import app.core.PreloadDefaults;

import com.bumptech.glide.request.RequestOptions;

import app.log.AppResourceHolder;

public class WhosBehindNIMActivity extends ActivityHost implements PreloadDefaults {

  @Override
  public final void onCreate (Bundle savedInstanceState) {
    try {
      super.onCreate (savedInstanceState);
      setContentView (de.quasania.quasania.R.layout.activity_whos_behind_nim);
      findViewById (de.quasania.quasania.R.id.whois_behind_nim_button_close).setOnClickListener (new WhosBehindClickListener (this, 0));

      // Center crop fills the main image view; the overlay below is loaded without any
      // transformation.
      Glide.with(this).load (de.quasania.quasania.R.drawable.thats_us).apply (RequestOptions.centerCropTransform ()).into ((ImageView)findViewById (de.quasania.quasania.R.id.whois_behind_nim_image));

      Glide.with(this).load (de.quasania.quasania.R.drawable.thats_us_overlay).into ((ImageView)findViewById (de.quasania.quasania.R.id.whois_behind_nim_image_overlay));

      try {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0.6 keeps 60 percent of the colour intensity, where 1 leaves the image
        // unchanged and 0 turns it greyscale.
        matrix.setSaturation(0.6f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        ((ImageView)findViewById (de.quasania.quasania.R.id.whois_behind_nim_image)).setColorFilter(filter);
      } catch (Exception e) {
        AppResourceHolder.getInstance ().logException (e);
      }

      findViewById (de.quasania.quasania.R.id.whois_behind_nim_button_facebook).setOnClickListener (new WhosBehindClickListener (this, 1));

      findViewById (de.quasania.quasania.R.id.whois_behind_nim_button_instagram).setOnClickListener (new WhosBehindClickListener (this, 2));
    } catch (final Exception e) {
      // finish only schedules the activity to close, so the logging call after it still runs.
      finish ();
      AppResourceHolder.getInstance ().logException (e);
    }
  }


  @Override
  public final void onStart () {
    super.onStart ();
    overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override
  public final void onResume () {
    super.onResume ();
    try {
      // Each resume registers this instance with AppUtils again; a failure is only logged.
      AppUtils.getInstance ().setActivity (this);
    } catch (final Exception e) {
      AppResourceHolder.getInstance ().logException (e);
    }
  }
}
