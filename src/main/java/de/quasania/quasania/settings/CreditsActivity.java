/*
 * Shows the credits screen with the version text, the logo and two clickable entries. On create
 * and on each resume, it binds the login session to the application context and hands itself to
 * AppUtils. If setup fails, it logs the error and closes.
 */
package de.quasania.quasania.settings;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.AppUtils;

import app.account.CreditsClickListener;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

import app.account2.SyncSession;

public class CreditsActivity extends AppCompatActivity implements PreloadDefaults {
	public static final int REQUEST_CODE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			try{
				// A failure here is ignored on purpose, so the credits still show when the session
				// cannot be bound.
				SyncSession.getLoginSession().initContext(getApplicationContext());
			} catch (Exception ignored){}
			// The layout must be set before the views below can be found; the version text is
			// filled into the credits_version format string.
			setContentView(R.layout.activity_credits);

			((TextView)findViewById(R.id.credits_version)).setText(
					String.format(getString(R.string.credits_version), "6.2"));

			// Glide loads the logo drawable into the ImageView, tied to this activity's lifecycle.
			Glide.with(this)
					.load(R.drawable.logo)
					.into((ImageView)findViewById(R.id.credits_logo));

			// Both entries use the same listener class; the second argument (0 here, 1 below)
			// tells it which entry was tapped.
			findViewById(R.id.credits_url).setOnClickListener(new CreditsClickListener(this, 0));
			findViewById(R.id.credits_button).setOnClickListener(new CreditsClickListener(this, 1));
		} catch (Exception ex){
			AppResourceHolder.getInstance().logException(ex);
			// Any setup error closes the screen instead of leaving it half built.
			finish();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		try{
			// Repeated on resume so the session has a context again after the activity returns to
			// the foreground.
			SyncSession.getLoginSession().initContext(getApplicationContext());
		} catch (Exception ignored){}

		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception ex){
			AppResourceHolder.getInstance().logException(ex);
		}
	}

	@Override
	public final void onStart() {
	    super.onStart();
		// Replaces the default transition with a fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
