package de.quasania.quasania.notes;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.SectionsPagerAdapter;

/**
 * Activity for the list of all user notes.
 */
public class NotesActivity extends base.ActivityHost implements PreloadDefaults {

	/**
	 * The {@link ViewPager} holding the note tabs
	 */
	public ViewPager viewPager;

	/**
	 * Defines a number of tabs and is used when constructing the the user interface of a {@link NotesActivity}
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Any failure while building the screen is logged and the activity finishes, so a
		// half-built screen is never left open.
		try {
			super.onCreate(savedInstanceState);
			// A failing session setup is ignored here so the notes list can still open.
			try {
				// Initialize the session with the application context
				SyncSession.getLoginSession().initContext(getApplicationContext());
			} catch (Exception e) {
				// skip
			}
			// The layout must be set before any findViewById call, or the lookups below return
			// null.
			setContentView(R.layout.activity_notes);
			// Initialize the ad banner container
			RelativeLayout adContainer = (RelativeLayout) this.findViewById(R.id.notes_activity_ad);
			AppUtils.getInstance().showAd(this, adContainer, getString(R.string.ad_admob_notes_activity), null);
			viewPager = (ViewPager) findViewById(R.id.notes_list_viewpager);
			SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
			// Tab positions follow the addFragment order, so the tabs are shown in this order:
			// sizes, purchase lists, notes.
			NoteListFragment nlfs = NoteListFragment.newInstance(2);
			sectionsPagerAdapter.addFragment(nlfs, getString(R.string.notes_activity_tab_sizes));
			NoteListFragment nlfpl = NoteListFragment.newInstance(3);
			sectionsPagerAdapter.addFragment(nlfpl, getString(R.string.notes_activity_tab_purchase_lists));
			NoteListFragment nlfn = NoteListFragment.newInstance(1);
			sectionsPagerAdapter.addFragment(nlfn, getString(R.string.notes_activity_tab_notes));
			viewPager.setAdapter(sectionsPagerAdapter);
			// Make an always created ViewPager visible with tabs
			TabLayout tabLayout = (TabLayout) this.findViewById(R.id.notes_list_tabs);
			// This runs after setAdapter so the tabs are built from the adapter's page titles.
			tabLayout.setupWithViewPager(viewPager);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			// this is a fallback to ensure the view does not stay
			// unresponsive
			this.finish();
		}
	}

	/**
	 * Overrides {@link base.ActivityHost#onResume()}
	 */
	@Override
	public final void onResume() {
		super.onResume();

		try {
			// Initialize the session with the application context
			SyncSession.getLoginSession().initContext(getApplicationContext());
		} catch (Exception e) {
			// skip
		}

		// Set the activity that will provide a context
		// for ad messages
		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

		// Only IllegalArgumentException is caught here; any other exception thrown by the checks
		// leaves onResume.
		try {
			// Make sure nobody is editing stuff here, if the app update
			// is overdue
			if (SyncManager.getInstance().isUpdateRequired()
					|| SyncManager.getInstance().isAppSyncOverdue()) {
				// The screen closes whenever an update is required or the sync is overdue.
				finish();
			}
		} catch (IllegalArgumentException e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * Overrides {@link base.ActivityHost#onStart()}
	 */
	@Override
	public final void onStart() {
		// The fade runs every time the activity becomes visible, not only on first launch.
		super.onStart();

		// Fade in and out between activities
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
