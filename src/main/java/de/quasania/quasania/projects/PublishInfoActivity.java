/*
 * Displays a static info screen: an icon loaded with Glide and a close button whose clicks go to
 * ClickDispatcher with code 13 and this activity. Setup errors are only logged, so the screen can
 * stay open partly built. On resume it registers itself with AppUtils.
 */
package de.quasania.quasania.projects;

import android.os.Bundle;
import android.widget.ImageView;

import base.ActivityHost;
import app.dialog2.ClickDispatcher;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import de.quasania.quasania.R;

public class PublishInfoActivity extends ActivityHost {

	public static final int DEFAULT_VALUE = 0;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );
			setContentView( R.layout.activity_publish_info );

			// Glide loads the drawable resource into the ImageView and is tied to this activity's
			// lifecycle.
			com.bumptech.glide.Glide.with( this ).load( R.drawable.info ).into( (ImageView)
					findViewById( R.id
							.publish_project_info_icon ) );

			findViewById( R.id.publish_project_info_close ).setOnClickListener( new ClickDispatcher( 13,
					this ) );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// This is the same foreground registration the other activities in this package do.
			AppUtils.getInstance().setActivity( this );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}
	}
}
