/*
 * Shows a notification screen whose header, body and buttons are set entirely by Intent extras.
 * "headerText" and "infoText" supply the texts, while "showCloseButton" and "buttonCloseText"
 * control the close button. "button1Text" and "button2Text" each reveal an optional extra button.
 * Every button that is shown gets an InfoNotificationClickListener tagged 0 for close and 1 or 2
 * for the extra buttons, so click handling lives in that listener. Setup runs in one try block
 * that logs the exception and finishes on any failure, and onResume registers the activity with
 * AppUtils.
 */
package de.quasania.quasania.pr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import base.ActivityHost;

import app.sync.AppUtils;

import app.notify.InfoNotificationClickListener;

import app.log.AppResourceHolder;

public class InfoNotificationActivity extends ActivityHost {

  @Override
  public final void onCreate (Bundle savedInstanceState) {
    try {
      super.onCreate (savedInstanceState);
      // Touching outside the window does not dismiss it, so the user has to act through the
      // screen's own controls.
      setFinishOnTouchOutside(false);
      // requestWindowFeature must run before setContentView; otherwise Android throws an
      // AndroidRuntimeException, which the catch below would turn into finish().
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView (de.quasania.quasania.R.layout.activity_info_notification);
      ((TextView)findViewById (de.quasania.quasania.R.id.info_notification_header)).setText (getIntent ().getStringExtra ("headerText"));
      ((TextView)findViewById (de.quasania.quasania.R.id.info_notification_text)).setText (getIntent ().getStringExtra ("infoText"));


      // The close button is hidden only when the extra is present and explicitly false. Example:
      // showCloseButton=false hides it, while a missing extra or true shows it with listener tag
      // 0.
      if (getIntent ().hasExtra ("showCloseButton") && !getIntent ().getBooleanExtra ("showCloseButton", true)) {
        findViewById (de.quasania.quasania.R.id.notification_button_close).setVisibility (View.GONE);
      } else {
        findViewById (de.quasania.quasania.R.id.notification_button_close).setVisibility (View.VISIBLE);
        findViewById (de.quasania.quasania.R.id.notification_button_close).setOnClickListener (new InfoNotificationClickListener (this, 0));
      }

      // A custom label is applied only when it is non-empty. It is set even when the button was
      // hidden above, which then has no visible effect.
      if (getIntent ().hasExtra ("buttonCloseText") && !TextUtils.isEmpty (getIntent ().getStringExtra ("buttonCloseText"))) {
        ((Button)findViewById (de.quasania.quasania.R.id.notification_button_close)).setText (getIntent ().getStringExtra ("buttonCloseText"));
      }

      Glide.with(this).load (de.quasania.quasania.R.drawable.info).into((ImageView)findViewById(de.quasania.quasania.R.id.info_notification_header_info_icon));



      // The presence of the key alone decides visibility, so an empty string still shows the
      // button with no label.
      if (!getIntent ().hasExtra ("button1Text")) {
        findViewById (de.quasania.quasania.R.id.notification_button_1).setVisibility (View.GONE);
      } else {
        findViewById (de.quasania.quasania.R.id.notification_button_1).setVisibility (View.VISIBLE);
        ((Button)findViewById (de.quasania.quasania.R.id.notification_button_1)).setText (getIntent ().getStringExtra ("button1Text"));
        findViewById (de.quasania.quasania.R.id.notification_button_1).setOnClickListener (new InfoNotificationClickListener (this, 1));
      }


      // Follows the same rule as button 1 but with listener tag 2. The two checks are independent,
      // so button 2 can appear without button 1.
      if (!getIntent ().hasExtra ("button2Text")) {
        findViewById (de.quasania.quasania.R.id.notification_button_2).setVisibility (View.GONE);
      } else {
        findViewById (de.quasania.quasania.R.id.notification_button_2).setVisibility (View.VISIBLE);
        ((Button)findViewById (de.quasania.quasania.R.id.notification_button_2)).setText (getIntent ().getStringExtra ("button2Text"));
        findViewById (de.quasania.quasania.R.id.notification_button_2).setOnClickListener (new InfoNotificationClickListener (this, 2));
      }

    } catch (final Exception e) {
      // The exception is logged and the activity finishes, so a partly configured notification is
      // not left on screen.
      AppResourceHolder.getInstance ().logException (e);
      finish ();
    }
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
