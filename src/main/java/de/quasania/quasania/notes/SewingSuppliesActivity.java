package de.quasania.quasania.notes;

import android.os.Bundle;
import android.util.SparseArray;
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
 * Activity for the "My sewing supplies" overview.
 */
public class SewingSuppliesActivity extends base.ActivityHost implements PreloadDefaults {

	/**
	 * The {@link ViewPager} holding the tabs
	 */
	public ViewPager viewPager;

	/**
	 * Tab with the sewing patterns
	 */
	public NoteListFragment patternsFragment;

	/**
	 * Tab with the fabrics
     */
	public NoteListFragment fabricsFragment;

	/**
	 * Tab with the haberdashery
     */
	public NoteListFragment haberdasheryFragment;

	/**
	 * Tab with the files
     */
	public NoteListFragment filesFragment;

	/**
	 * Holds the instances of the {@link NoteListFragment}s by tab position
	 */
	public SparseArray<NoteListFragment> fragmentsByPosition;

	/**
	 * Defines the pages and is used when constructing the user interface of a {@link SewingSuppliesActivity}
	 */
	public final void setupPages(ViewPager viewPager) {
		// Call this only after fragmentsByPosition exists, since every branch appends to it.
		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// When searching fabrics only the fabrics tab is shown...
		if(getIntent() != null && getIntent().hasExtra("specialFunction")
				&& getIntent().getStringExtra("specialFunction").equals("searchFabrics")) {
			// In fabric-search mode the fabrics tab is the only tab, at position 0.
			fabricsFragment = NoteListFragment.newInstance(4);
			sectionsPagerAdapter.addFragment(fabricsFragment, getString(R.string.my_sewing_supplies_activity_tab_fabrics));
			// The position keys must match the adapter order, because onBackPressed looks up the
			// fragment by the pager's current item.
			fragmentsByPosition.append(0, fabricsFragment);
		}
		// ...otherwise all tabs are shown
		else{
			// Fabrics are at position 0 in both modes, and fabricsFragment is always set, which
			// onStart relies on.
			fabricsFragment = NoteListFragment.newInstance(4);
			sectionsPagerAdapter.addFragment(fabricsFragment, getString(R.string.my_sewing_supplies_activity_tab_fabrics));
			fragmentsByPosition.append(0, fabricsFragment);
			haberdasheryFragment = NoteListFragment.newInstance(5);
			sectionsPagerAdapter.addFragment(haberdasheryFragment, getString(R.string.my_sewing_supplies_activity_tab_haberdashery));
			fragmentsByPosition.append(1, haberdasheryFragment);
			patternsFragment = NoteListFragment.newInstance(6);
			sectionsPagerAdapter.addFragment(patternsFragment, getString(R.string.my_sewing_supplies_activity_tab_sewing_patterns));
			fragmentsByPosition.append(2, patternsFragment);
			filesFragment = NoteListFragment.newInstance(7);
			sectionsPagerAdapter.addFragment(filesFragment, getString(R.string.my_sewing_supplies_activity_tab_files));
			fragmentsByPosition.append(3, filesFragment);
		}
		viewPager.setAdapter(sectionsPagerAdapter);
	}

	/**
	 * If fragment is handling back-press, standard back press is ignored.
	 */
	@Override
	public final void onBackPressed() {
		boolean overWriteBackPress = false;
		try {
			// The current tab may consume the back press. If it returns false, or the lookup or
			// call throws, the default back handling runs.
			NoteListFragment fragment = fragmentsByPosition.get(viewPager.getCurrentItem());
			overWriteBackPress = fragment.handleBackPressed();
		}
		catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
		if(!overWriteBackPress){
			super.onBackPressed();
		}
	}

	/**
	 * Set up the basic layout of all items at this activity
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			try {
				// Initialize the session with the application context
				SyncSession.getLoginSession().initContext(getApplicationContext());
			} catch (Exception e) {
				// skip
			}
			setContentView(R.layout.activity_my_sewing_supplies);
			// Initialize the ad banner container
			RelativeLayout adContainer = (RelativeLayout) this.findViewById(R.id.my_sewing_supplies_activity_ad);
			AppUtils.getInstance().showAd(this, adContainer, getString(R.string.ad_admob_sewing_supplies_activity),
					null);
			// The array must exist before setupPages appends to it.
			fragmentsByPosition = new SparseArray<>();
			viewPager = (ViewPager) findViewById(R.id.my_sewing_supplies_list_viewpager);
			/* Adjust the number of pages not to be destroyed by {@link ViewPager} neighboring in the adapter */
			viewPager.setOffscreenPageLimit(3);
			// The pages are added only after the offscreen limit is set.
			setupPages(viewPager);
			// Make an always created ViewPager visible with tabs
			TabLayout tabLayout = (TabLayout) this.findViewById(R.id.my_sewing_supplies_list_tabs);
			// Call this after setupPages so the tabs take the adapter's titles.
			tabLayout.setupWithViewPager(viewPager);
		}catch(Exception e){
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
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}

		// Only IllegalArgumentException is caught here.
		try {
			// Make sure nobody is editing stuff here, if the app update
			// is overdue
			if (SyncManager.getInstance().isUpdateRequired()
					|| SyncManager.getInstance().isAppSyncOverdue()) {
				finish();
			}
		} catch (IllegalArgumentException e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * onStart runs after onCreate, so fabricsFragment is already set when the search extras are
	 * applied.
	 */
	@Override
	public final void onStart() {
		super.onStart();

		// Fade in and out between activities
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		try {
			if (getIntent() != null && getIntent().hasExtra("specialFunction")) {
				String specialFunction = getIntent().getStringExtra("specialFunction");
				if (specialFunction.equals("searchFabrics")) {
					// Any one of term, length or width starts the search, and absent values are
					// passed as null.
					if (getIntent().hasExtra("searchTerm") ||
							getIntent().hasExtra("searchFabricsLength") ||
							getIntent().hasExtra("searchFabricsWidth")) {
						String searchQuery = getIntent().getStringExtra("searchTerm");
						String searchFabricLength = getIntent().getStringExtra("searchFabricsLength");
						String searchFabricWidth = getIntent().getStringExtra("searchFabricsWidth");
						String searchFabricUnit = getIntent().getStringExtra("searchFabricsUnit");
						boolean searchFabricUseOrFilter = getIntent().getBooleanExtra("searchFabricsUseOrFilter", false);
						// The search always runs on the fabrics tab
						fabricsFragment.restoreSearchState(searchQuery, searchFabricLength, searchFabricWidth, searchFabricUnit, searchFabricUseOrFilter);
						// The consumed extras are removed so a later onStart does not reapply the
						// same search. Unit and the OR flag stay in the intent.
						if (getIntent().hasExtra("searchTerm")) {
							getIntent().removeExtra("searchTerm");
						}
						if (getIntent().hasExtra("searchFabricsWidth")) {
							getIntent().removeExtra("searchFabricsWidth");
						}
						if (getIntent().hasExtra("searchFabricsLength")) {
							getIntent().removeExtra("searchFabricsLength");
						}
					}
				}
				// This extra is removed for every function value except searchFabrics, which setupPages
				// needs again when the activity is recreated.
				if (!specialFunction.equals("searchFabrics")) {
					getIntent().removeExtra("specialFunction");
				}
			}
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
	}
}
