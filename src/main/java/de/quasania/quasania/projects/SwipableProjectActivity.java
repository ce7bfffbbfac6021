/*
 * Pages through ProjectFragment pages chosen by intent extras. With "projectId" and
 * "swipableProjectIds", one fragment is built per id and the pager starts on the matching id. With
 * "projectId" alone, one fragment is built for that id. With "newDiaryItem" true, one fragment is
 * built for a new item. Otherwise one fragment gets empty arguments. Swiping starts disabled. Back
 * either triggers a single save per pending message or asks the fragment to confirm exit.
 */
package de.quasania.quasania.projects;

import android.os.Bundle;
import android.widget.RelativeLayout;

import base.ActivityHost;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.views.FragmentListPagerAdapter;
import app.views.PagerLockListener;
import de.quasania.quasania.R;
import de.quasania.quasania.views.SometimesNotSwipableViewPager;

import java.util.ArrayList;
import java.util.HashSet;

public class SwipableProjectActivity extends ActivityHost implements PreloadDefaults, PagerLockListener {

	public SometimesNotSwipableViewPager viewPager;
	/**
	 * Holds pendingMessage values that have already caused an automatic save, so each one saves at
	 * most once per activity instance.
	 */
	public final HashSet visitedProjects = new HashSet();
	/**
	 * Starts false, unlike the diary item pager, so swiping is off until setSwipeEnabled(true).
	 */
	public boolean swipeEnabled = false;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );
			setContentView( R.layout.activity_swipable_projects );

			AppUtils.getInstance().showAd( this, (RelativeLayout)
					findViewById( R.id
							.swipable_projects_activity_ad ), getString( R.string.ad_admob_swipable_project_activity ), null );
			viewPager = findViewById( R.id.swipable_projects_viewpager );
			setupPager( viewPager );
			viewPager.addOnPageChangeListener( new DiaryPageChangeListener( this ) );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			finish();
		}
	}

	public void setupPager( SometimesNotSwipableViewPager viewPager ) {
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter( getSupportFragmentManager(), true );
		viewPager.setSubject( this );

		int position = 0;

		// With a null intent no fragment is added and the pager gets an empty adapter.
		if ( getIntent() != null ) {
			if ( getIntent().hasExtra( "projectId" ) ) {
				if ( getIntent().hasExtra( "swipableProjectIds" ) ) {
					String swipableProjects = getIntent().getStringExtra( "swipableProjectIds" );
					String projectIdentifier = getIntent().getStringExtra( "projectId" );

					// If splitting or building fails, the fragments added so far remain and
					// position keeps its last value.
					try {
						final ArrayList<String> swipableIds = AppUtils.getInstance().splitComma( swipableProjects );
						int index = 0;

						for ( String swipableId : swipableIds ) {
							ProjectFragment fragment = new ProjectFragment();
							Bundle bundle = new Bundle();
							bundle.putString( "projectId", swipableId );
							fragment.setArguments( bundle );
							adapter.addFragment( fragment );

							// The last matching id sets the start page. For example, ids a, b, c
							// with projectId b give position 1. With no match the pager starts at
							// 0.
							if ( swipableId.equals( projectIdentifier ) ) {
								position = index;
							}

							index++;
						}
					} catch ( Exception ex ) {
						AppResourceHolder.getInstance().logException( ex );
					}
				} else {
					// Here the whole "projectId" value is used as one id, without splitting.
					String swipableProjects = getIntent().getStringExtra( "projectId" );
					ProjectFragment fragment = new ProjectFragment();
					Bundle bundle = new Bundle();
					bundle.putString( "projectId", swipableProjects );
					fragment.setArguments( bundle );
					adapter.addFragment( fragment );
				}
			} else if ( getIntent().hasExtra( "newDiaryItem" ) && getIntent().getBooleanExtra(
					"newDiaryItem", false ) ) {
				ProjectFragment fragment = new ProjectFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean( "newDiaryItem", true );
				fragment.setArguments( bundle );
				adapter.addFragment( fragment );
			} else {
				ProjectFragment fragment = new ProjectFragment();
				fragment.setArguments( new Bundle() );
				adapter.addFragment( fragment );
			}
		}

		viewPager.setAdapter( adapter );
		viewPager.setCurrentItem( position );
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
			AppUtils.getInstance().setActivity( this );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// With no adapter the default back handling runs.
			if ( viewPager.getAdapter() == null ) {
				super.onBackPressed();return;
			}

			// Takes the fragment the adapter holds for the page currently shown.
			ProjectFragment fragment = ( (ProjectFragment) ( (FragmentListPagerAdapter) viewPager.getAdapter()
			).getItem( viewPager
					.getCurrentItem() ) );

			// The first back press with an unseen pending message and no edited sections saves
			// once and records the message. A later press with the same message, or any press with
			// edited sections, goes to confirmExit instead.
			if ( fragment.pendingMessage != null && !visitedProjects.contains( fragment.pendingMessage ) &&
					fragment.collectEditedSections().size() == 0 ) {
				visitedProjects.add( fragment.pendingMessage );
				fragment.saveProject( true, null );
			} else {
				fragment.confirmExit();
			}
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			// Any failure falls back to the default back behavior, so the user can still leave.
			super.onBackPressed();
		}
	}

	@Override
	public void setSwipeEnabled( boolean enabled ) {
		swipeEnabled = enabled;
	}

	@Override
	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}
}
