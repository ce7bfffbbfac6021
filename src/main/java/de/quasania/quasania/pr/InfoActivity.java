/*
 * Shows an info screen whose headline and body come from string resource ids passed as the int
 * extras "title" and "text". If the "colorizedText" extra holds a non-empty string, it is
 * highlighted in the primary colour. onCreate builds the whole view inside one try block, so any
 * failure is logged and the activity finishes. onStart sets a fade transition, and onResume
 * registers the activity with AppUtils.
 */
package de.quasania.quasania.pr;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import base.ActivityHost;

import app.sync.AppUtils;

import app.dialog2.ClickDispatcher;

import app.log.AppResourceHolder;

public class InfoActivity extends ActivityHost {
    public static final int DEFAULT_VALUE = 0;

  @Override
  public final void onCreate (Bundle savedInstanceState) {
    try {
      super.onCreate (savedInstanceState);

      // A missing "title" or "text" extra falls back to -1, which getString cannot resolve; the
      // resulting Resources.NotFoundException is handled by the catch below.
      setContentView (de.quasania.quasania.R.layout.activity_info);
      ((TextView)findViewById (de.quasania.quasania.R.id.dialog_info_headline)).setText(getString(getIntent().getIntExtra("title", -1)));

      ((TextView)findViewById (de.quasania.quasania.R.id.dialog_info_text)).setText (getString (getIntent ().getIntExtra ("text", -1)));
      // Highlighting is skipped when the extra is absent or empty; TextUtils.isEmpty also treats a
      // null value as empty.
      if (getIntent ().hasExtra ("colorizedText") && !TextUtils.isEmpty (getIntent ().getStringExtra ("colorizedText"))) {
        AppUtils.getInstance ().highlightText ((TextView)findViewById (de.quasania.quasania.R.id.dialog_info_text), getIntent ().getStringExtra ("colorizedText"), getResources ().getColor (de.quasania.quasania.R.color.colorPrimary));
      }

      // The close button's behaviour is decided by ClickDispatcher, which receives the value 10
      // and this activity.
      findViewById (de.quasania.quasania.R.id.dialog_info_close).setOnClickListener (new ClickDispatcher (10, this));

      Glide.with(this).load (de.quasania.quasania.R.drawable.info).into ((ImageView)findViewById (de.quasania.quasania.R.id.dialog_info_icon));

    } catch (final Exception e) {
      // The exception is logged and the activity finishes, so a half-built screen is not left
      // open.
      AppResourceHolder.getInstance ().logException (e);
      finish ();
    }
  }



  @Override
  public final void onStart () {
    super.onStart ();
    // Replaces the default window transition with the system fade-in and fade-out animations each
    // time the screen starts.
    overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override
  public final void onResume () {
    super.onResume ();
    try {
      // Each resume registers this instance with AppUtils again; a failure here is only logged and
      // does not close the screen.
      AppUtils.getInstance ().setActivity (this);
    } catch (final Exception e) {
      AppResourceHolder.getInstance ().logException (e);
    }
  }
}
