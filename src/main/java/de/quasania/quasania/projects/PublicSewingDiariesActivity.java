/*
 * Shows the public sewing diaries in one fragment placed directly over the activity's content
 * view, with the window marked secure. Optional intent extras pick a starting tab and what to
 * highlight. Without extras, the fragment is built with its no-argument constructor. Any exception
 * during setup is logged and the activity closes. On resume the activity registers itself with
 * AppUtils.
 */
package de.quasania.quasania.projects;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import base.ActivityHost;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

import java.util.ArrayList;

public class PublicSewingDiariesActivity extends ActivityHost implements PreloadDefaults {
	public PublicSewingDiaryFragment diaryFragment;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );

			// FLAG_SECURE keeps the window's contents out of screenshots and off non-secure
			// displays.
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );

			if ( getIntent() != null && getIntent().getExtras() != null ) {

				// Each option stays null when its extra is absent, so the fragment gets null for
				// every unset option. For example, an intent with only "designer" yields (null,
				// name, null, null).
				Integer openTabIndex = null;
				String highlightedDesigner = null;
				String highlightedPattern = null;
				ArrayList<Integer> highlightedDiaryItems = null;

				// "favs" opens the favorites tab
				if ( getIntent().hasExtra( "openTab" ) && "favs".equals(
						getIntent().getStringExtra( "openTab" ) ) )
					openTabIndex = 2;
				if ( getIntent().hasExtra( "designer" ) )
					highlightedDesigner = getIntent().getStringExtra( "designer" );
				if ( getIntent().hasExtra( "pattern" ) )
					highlightedPattern = getIntent().getStringExtra( "pattern" );
				if ( getIntent().hasExtra( "highlight" ) )
					highlightedDiaryItems = getIntent().getIntegerArrayListExtra( "highlight" );

				// This branch runs for any non-empty extras bundle, even when none of the four
				// keys is present. In that case all four arguments are null.
				diaryFragment = new PublicSewingDiaryFragment( openTabIndex, highlightedDesigner, highlightedPattern,
						highlightedDiaryItems );
			} else {
				diaryFragment = new PublicSewingDiaryFragment();
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Replacing android.R.id.content places the fragment in the activity's root content
			// area, so no layout file is inflated.
			transaction.replace( android.R.id.content, diaryFragment );
			transaction.commit();
		} catch ( Exception ex ) {
			// A failure anywhere above, including in the fragment transaction, ends the screen
			// rather than leaving it empty.
			AppResourceHolder.getInstance().logException( ex );
			finish();
		}
	}

	@Override
	public void onStart() {
		try {
			super.onStart();
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// This runs after super.onResume, so AppUtils is pointed at this activity each time it
			// returns to the foreground.
			AppUtils.getInstance().setActivity( this );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}

	}
}
