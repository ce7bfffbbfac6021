/*
 * Shows the current user's favorite diary entries in a ViewPager with one
 * UsersSewingDiaryFragment, flagged through the "myFavs" argument. This happens only when AppUtils
 * reports the device online. Offline, a toast appears and the activity closes at once. Any setup
 * failure shows a generic error toast and also closes it. On back, items the fragment recorded as
 * changed go back to the caller under "changedItems".
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import base.ActivityHost;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.views.SectionsPagerAdapter;
import de.quasania.quasania.R;

public class PublicSiewingDiaryItemFavoritesActivity extends ActivityHost implements PreloadDefaults {

	/**
	 * Kept as a field so onBackPressed can read its changedItems.
	 */
	public UsersSewingDiaryFragment favoritesFragment;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );

			if ( AppUtils.getInstance().isOnline() ) {
				setContentView( R.layout.activity_public_siewing_diary_item_favorites );

				favoritesFragment = new UsersSewingDiaryFragment( false, true );
				Bundle args = new Bundle();
				// Besides the constructor flags, the fragment also receives "myFavs" true in its
				// arguments.
				args.putBoolean( "myFavs", true );
				favoritesFragment.setArguments( args );

				ViewPager viewPager = findViewById( R.id.public_sewing_diary_pinned_entries_viewpager );
				SectionsPagerAdapter adapter = new SectionsPagerAdapter( getSupportFragmentManager() );
				// The pager holds this single page, with a null title.
				adapter.addFragment( favoritesFragment, null );
				viewPager.setAdapter( adapter );
			} else {
				Toast.makeText( this, R.string.fail_check_internet_connection, Toast.LENGTH_SHORT ).show();
				finish();
			}

		} catch ( Exception ex ) {
			Toast.makeText( this, R.string.fail_error_try_again_later, Toast.LENGTH_LONG ).show();
			AppResourceHolder.getInstance().logException( ex );
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			Intent returnIntent = new Intent();

			// Only a non-empty list is attached. A null or empty list leaves the result intent
			// without extras.
			if ( favoritesFragment != null && favoritesFragment.changedItems != null && favoritesFragment
					.changedItems
					.size() > 0 ) {
				returnIntent.putExtra( "changedItems", favoritesFragment.changedItems );
			}

			// RESULT_OK is set whether or not anything changed.
			setResult( RESULT_OK, returnIntent );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}

		// finish is called directly instead of super.onBackPressed, and it runs even if building
		// the result failed.
		finish();
	}

	@Override
	public void onStart() {
		try {
			super.onStart();
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			// Unlike PublicSewingDiariesActivity, a failure here also closes the screen.
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			AppUtils.getInstance().setActivity( this );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}

	}

}
