/*
 * Builds a contact and support screen made of clickable rows. Each row gets a
 * SocialMediaClickListener, and rows are told apart only by the index 0 to 6 passed to it. The
 * support-us label reflects the payment state reported by SyncManager. The community and follow-us
 * sections stay only when AppUtils reports German, and only then are their icons loaded. The login
 * session receives the application context in both onCreate and onResume, with failures silently
 * ignored; any other setup failure is logged and ends the activity.
 */
package de.quasania.quasania.pr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import base.ActivityHost;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.notify.SocialMediaClickListener;

import app.core.PreloadDefaults;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

public class SocialMediaContactActivity extends ActivityHost implements PreloadDefaults {

  @Override
  public final void onCreate (Bundle savedInstanceState) {
    try {
      super.onCreate (savedInstanceState);
      // A failure here is swallowed without logging, so the rest of the screen still builds when
      // the session cannot be initialised.
      try {
        SyncSession.getLoginSession ().initContext (getApplicationContext ());
      } catch (Exception e) {
      }
      setContentView (de.quasania.quasania.R.layout.activity_social_media_contact);
      // The website row uses index 0; indices 1 to 6 are assigned to the other rows further down.
      findViewById (de.quasania.quasania.R.id.social_media_contact_row_website).setOnClickListener (new SocialMediaClickListener (this, 0));
      // The support-us section is made visible only when the launching Intent sets showSupportUs
      // to true; otherwise it keeps the visibility declared in the layout.
      if (getIntent() != null && getIntent().hasExtra("showSupportUs") && getIntent().getBooleanExtra("showSupportUs", false)) {
        findViewById (de.quasania.quasania.R.id.social_media_rl_support_us).setVisibility (View.VISIBLE);
      }
      // The order of checks decides the label. PayPal or Google premium wins over an active
      // subscription, which in turn wins over subscription premium. Example: a user who is both
      // subscribed and PayPal premium sees the pending-payment text.
      if (SyncManager.getInstance ().isPaypalPremium () || SyncManager.getInstance ().isGooglePremium ()) {
        ((TextView)findViewById (de.quasania.quasania.R.id.social_media_support_us)).setText (de.quasania.quasania.R.string.menu_social_media_text_support_us_pending_payment);
      } else if (SyncManager.getInstance ().isSubscribed ()) {
        ((TextView)findViewById (de.quasania.quasania.R.id.social_media_support_us)).setText (de.quasania.quasania.R.string.menu_social_media_text_support_us_supporting);
      } else {
        // A user who is not subscribed but is still subscription premium gets the paused text;
        // everyone else gets the not-supporting text.
        if (SyncManager.getInstance ().isSubscriptionPremium ()) {
          ((TextView)findViewById (de.quasania.quasania.R.id.social_media_support_us)).setText (de.quasania.quasania.R.string.menu_social_media_text_support_us_subscription_paused);
        } else {
          ((TextView)findViewById (de.quasania.quasania.R.id.social_media_support_us)).setText (de.quasania.quasania.R.string.menu_social_media_text_support_us_not_supporting);
        }
      }
      // The support-us row's listener is attached even when the surrounding section stays hidden.
      findViewById (de.quasania.quasania.R.id.social_media_contact_row_support_us).setOnClickListener (new SocialMediaClickListener (this, 1));
      findViewById (de.quasania.quasania.R.id.social_media_contact_row_facebook).setOnClickListener (new SocialMediaClickListener (this, 2));
      findViewById (de.quasania.quasania.R.id.social_media_contact_row_instagram).setOnClickListener (new SocialMediaClickListener (this, 3));
      findViewById (de.quasania.quasania.R.id.social_media_contact_row_facebook_board).setOnClickListener (new SocialMediaClickListener (this, 4));
      findViewById (de.quasania.quasania.R.id.social_media_contact_row_whatsapp_groups).setOnClickListener (new SocialMediaClickListener (this, 5));
      findViewById (de.quasania.quasania.R.id.social_media_contact_row_mail).setOnClickListener (new SocialMediaClickListener (this, 6));

      // These three icons load for every language; the remaining icons depend on the isGerman
      // check below.
      Glide.with(this).load (de.quasania.quasania.R.drawable.sm_supporter).into ((ImageView)findViewById (de.quasania.quasania.R.id.social_media_contact_row_support_us_img));

      Glide.with(this).load (de.quasania.quasania.R.drawable.sm_website_blue).into ((ImageView)findViewById (de.quasania.quasania.R.id.social_media_contact_website_img));

      Glide.with(this).load (de.quasania.quasania.R.drawable.sm_email).into ((ImageView)findViewById (de.quasania.quasania.R.id.social_media_contact_mail_img));

      // Only in the German case are the community and follow-us icons loaded. Otherwise both
      // sections are hidden, although their rows keep the listeners attached above.
      if (AppUtils.getInstance ().isGerman ()) {
        Glide.with(this).load (de.quasania.quasania.R.drawable.sm_whatsapp_yellow).into ((ImageView)findViewById (de.quasania.quasania.R.id.social_media_contact_whatsapp_groups_img));

        Glide.with(this).load (de.quasania.quasania.R.drawable.sm_facebook_group).into ((ImageView)findViewById (de.quasania.quasania.R.id.social_media_contact_facebook_board_img));

        Glide.with(this).load (de.quasania.quasania.R.drawable.sm_facebook_green).into ((ImageView)findViewById (de.quasania.quasania.R.id.social_media_contact_facebook_img));

        Glide.with(this).load (de.quasania.quasania.R.drawable.sm_instagram_green).into ((ImageView)findViewById (de.quasania.quasania.R.id.social_media_contact_instagram_img));
      } else {
        findViewById (de.quasania.quasania.R.id.social_media_rl_connect_community).setVisibility (View.GONE);
        findViewById (de.quasania.quasania.R.id.social_media_rl_follow_us).setVisibility (View.GONE);
      }

    } catch (final Exception e) {
      // The exception is logged and the activity finishes, so a half-configured contact screen is
      // not shown.
      AppResourceHolder.getInstance ().logException (e);
      finish ();
    }
  }

  @Override
  public final void onStart () {
    super.onStart ();
    // Replaces the default window transition with the system fade-in and fade-out animations.
    overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override
  public final void onResume () {
    super.onResume ();
    try {
      // This repeats on every resume and again ignores failures, so the session receives the
      // application context even if the attempt in onCreate failed.
      SyncSession.getLoginSession ().initContext (getApplicationContext ());
    } catch (Exception e) {
    }
    try {
      AppUtils.getInstance ().setActivity (this);
    } catch (final Exception e) {
      AppResourceHolder.getInstance ().logException (e);
    }
  }
}
