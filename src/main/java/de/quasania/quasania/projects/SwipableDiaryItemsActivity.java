/*
 * Pages through diary items with one SwipableDiaryItemFragment each, under a secure window with an
 * ad banner. The items come from the static pendingDiaryItems list, which must be filled before
 * the activity starts. Intent extras choose the start page, comment and liker highlights, and
 * reload on resume. The list index, fragment index and pager position all match, and onStatus,
 * onRefresh and onDone rely on that. onDone removes the SyncManager callback for the current item,
 * marks its fragment changed and refreshes it. Back returns those changed items under
 * "changedItems".
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.auth.PagerChangeListener;
import base.ActivityHost;
import app.comments.CommentStatusCallback;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FragmentListPagerAdapter;
import app.views.PagerLockListener;
import de.quasania.quasania.R;
import de.quasania.quasania.views.SometimesNotSwipableViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class SwipableDiaryItemsActivity extends ActivityHost implements PreloadDefaults, PagerLockListener,
		CommentStatusCallback {

	/**
	 * Static and shared across instances. It holds SewingItemSource objects, which the casts below
	 * treat as either PublicSewingDiaryItem or Project.
	 */
	public static final ArrayList pendingDiaryItems = new ArrayList();

	/**
	 * Filled in the same order as diaryItems, so index i is the fragment for item i and for pager
	 * page i.
	 */
	public final ArrayList itemFragments = new ArrayList();
	public ArrayList diaryItems;
	public SometimesNotSwipableViewPager viewPager;
	/**
	 * Exposed through isSwipeEnabled. The pager receives this activity through setSubject.
	 */
	public boolean swipeEnabled = true;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
			setContentView( R.layout.activity_swipable_diary_items );

			AppUtils.getInstance().showAd( this, (RelativeLayout)
					findViewById( R.id
							.swipable_diary_items_activity_ad ), getString( R.string.ad_admob_swipable_diary_item_activity ),
					null );
			viewPager = findViewById( R.id.swipable_diary_items_viewpager );
			// The pager must have its adapter before the page-change listener is added.
			setupPager( viewPager );
			viewPager.addOnPageChangeListener( new PagerChangeListener( this, 1 ) );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			finish();
		}
	}

	public void setupPager( SometimesNotSwipableViewPager viewPager ) {
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter( getSupportFragmentManager(), false );
		viewPager.setSubject( this );

		// diaryItems refers to the same static list object, so later changes to pendingDiaryItems
		// show through here.
		diaryItems = pendingDiaryItems;
		for ( Object object : diaryItems ) {
			SewingItemSource item = (SewingItemSource) object;
			SwipableDiaryItemFragment fragment;
			// The highlight extras are read again for each item, and the same values go to every
			// fragment. For example, three items with "highlightsComments" [5, 7] give all three
			// fragments that list.
			if ( getIntent().hasExtra( "highlightsComments" ) || getIntent().hasExtra(
					"highlightCommentLikers" ) || getIntent().hasExtra(
					"highlightProjectLikers" ) ) {

				ArrayList<Integer> highlightedComments = getIntent().hasExtra(
						"highlightsComments" ) ?
						getIntent().getIntegerArrayListExtra( "highlightsComments" )
						: null;
				@SuppressWarnings( "unchecked" )
				HashMap<Integer, ArrayList<String>> highlightedCommentLikers = getIntent().hasExtra(
						"highlightCommentLikers" ) ?
						(HashMap<Integer, ArrayList<String>>) getIntent().getSerializableExtra(
								"highlightCommentLikers" )
						: null;
				ArrayList<Integer> highlightedProjectLikers = getIntent().hasExtra(
						"highlightProjectLikers" ) ?
						getIntent().getIntegerArrayListExtra( "highlightProjectLikers" )
						: null;

				fragment = new SwipableDiaryItemFragment();
				fragment.setItem( item );
				Bundle args = new Bundle();

				// Empty or missing collections are left out, so the args bundle may be empty.
				if ( highlightedComments != null && highlightedComments.size() > 0 ) {
					args.putIntegerArrayList( "highlightsComments", highlightedComments );
				}

				if ( highlightedCommentLikers != null && highlightedCommentLikers.size() > 0 ) {
					args.putSerializable( "highlightCommentLikers", highlightedCommentLikers );
				}

				if ( highlightedProjectLikers != null && highlightedProjectLikers.size() > 0 ) {
					// This list is stored with putSerializable, unlike highlightsComments, so it
					// must be read back as a Serializable.
					args.putSerializable( "highlightProjectLikers", highlightedProjectLikers );
				}

				fragment.setArguments( args );
			} else {
				fragment = new SwipableDiaryItemFragment();
				fragment.setItem( item );
			}
			// When the flag is true, every fragment gets resumeReload, not only the starting one.
			if ( getIntent().hasExtra( "scrollToComments" ) && getIntent().getBooleanExtra(
					"scrollToComments", false ) ) {
				fragment.resumeReload = true;
			}
			itemFragments.add( fragment );
			adapter.addFragment( fragment );
		}

		int position = 0;

		if ( getIntent().hasExtra( "position" ) ) {
			// Without "position" the pager starts at 0.
			position = getIntent().getIntExtra( "position", 0 );
		}

		viewPager.setAdapter( adapter );
		// The position is not range-checked. An empty item list or an index past the end makes
		// itemFragments.get throw, and onCreate then logs and finishes.
		viewPager.setCurrentItem( position );
		// Only the fragment at the starting position gets setOffline(true).
		SwipableDiaryItemFragment fragment = (SwipableDiaryItemFragment) itemFragments.get( position );
		( fragment ).setOffline( true );
	}

	@Override
	public void onStart() {
		try {
			super.onStart();
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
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

	@Override
	public void onBackPressed() {
		try {
			Intent returnIntent = new Intent();

			// Only fragments flagged commentsChanged are reported. A Project is included only when
			// it is published in the diary, and it is converted with toPublicSewingDiaryItem, so the list
			// holds only PublicSewingDiaryItem.
			if ( itemFragments != null && itemFragments.size() > 0 ) {
				// Each fragment is checked in its own try, so a failed cast or conversion skips
				// only that fragment.
				ArrayList<PublicSewingDiaryItem> changedItems = new ArrayList<>();

				for ( Object itemFragment : itemFragments ) {
					try {
						SwipableDiaryItemFragment fragment = (SwipableDiaryItemFragment) itemFragment;

						if ( fragment.commentsChanged ) {

							if ( fragment.item != null && ( fragment.item instanceof PublicSewingDiaryItem ||
									( fragment.item instanceof Project && ( (Project) fragment.item )
											.isPublishedInDiary() ) ) ) {
								if ( fragment.item instanceof Project ) {
									changedItems.add( ( (Project) fragment.item ).toPublicSewingDiaryItem( this ) );
								} else {
									changedItems.add( (PublicSewingDiaryItem) fragment.item );
								}
							}
						}
					} catch ( Exception ex ) {
						AppResourceHolder.getInstance().logException( ex );
					}
				}

				// Only a non-empty list is attached, but RESULT_OK is still set.
				if ( changedItems.size() > 0 ) {
					returnIntent.putExtra( "changedItems", changedItems );
				}
			}

			setResult( RESULT_OK, returnIntent );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}

		finish();
	}

	@Override
	public void onStatus( int statusCode ) {
		try {
			// The current pager position indexes itemFragments directly, relying on the shared
			// ordering.
			final SwipableDiaryItemFragment activeFragment = (SwipableDiaryItemFragment) itemFragments.get(
					viewPager
							.getCurrentItem() );
			activeFragment.openNewComment( statusCode );
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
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

	@Override
	public void onRefresh() {
		try {
			// The callback key is the diary id for a PublicSewingDiaryItem and getId3 for anything
			// else. An item that is not a Project throws here, and the exception is logged.
			if ( diaryItems.get( viewPager.getCurrentItem() ) != null ) {
				if ( diaryItems.get( viewPager.getCurrentItem() ) instanceof PublicSewingDiaryItem ) {
					SyncManager.getInstance().removeCallback( ( (PublicSewingDiaryItem) diaryItems.get
							( viewPager
									.getCurrentItem() ) ).getDiaryId() );
				} else {
					SyncManager.getInstance().removeCallback( ( (Project) diaryItems.get( viewPager
							.getCurrentItem() ) ).getId3() );
				}
			}
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}
	}

	@Override
	public void onDone() {
		try {
			if ( diaryItems.get( viewPager.getCurrentItem() ) != null ) {
				if ( diaryItems.get( viewPager.getCurrentItem() ) instanceof PublicSewingDiaryItem ) {
					SyncManager.getInstance().removeCallback( ( (PublicSewingDiaryItem) diaryItems.get
							( viewPager
									.getCurrentItem() ) )
							.getDiaryId() );
				} else {
					SyncManager.getInstance().removeCallback( ( (Project) diaryItems.get( viewPager
							.getCurrentItem() ) ).getId3() );
				}
			}
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
			// If removing the callback fails, the fragment is neither marked nor refreshed.
			return;
		}

		try {
			final SwipableDiaryItemFragment activeFragment = (SwipableDiaryItemFragment) itemFragments.get(
					viewPager
							.getCurrentItem() );
			// Setting commentsChanged is what makes onBackPressed report this item to the caller.
			activeFragment.commentsChanged = true;
			activeFragment.updateView();
		} catch ( Exception ex ) {
			AppResourceHolder.getInstance().logException( ex );
		}
	}

}
