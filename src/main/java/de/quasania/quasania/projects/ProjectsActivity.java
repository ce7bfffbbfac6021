/*
 * Shows tabs in a ViewPager: the project list always, plus a sewing diary tab unless the
 * "choosePublishedProject" extra is true. In that case the list fragment instead receives a
 * "publishedProjectsChooser" argument. onStart starts a background sync when data is not loaded
 * and the device is online. onResume registers the activity with AppUtils, resets the diary items
 * and closes the screen when SyncManager reports that an update is required or a sync is overdue.
 * Any failure while building the layout also closes it.
 */
package de.quasania.quasania.projects;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import base.ActivityHost;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.BackgroundSyncTask;
import app.sync.SyncManager;
import app.views.SectionsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import de.quasania.quasania.R;

public class ProjectsActivity extends ActivityHost implements ProjectListCallback, PreloadDefaults {

    public ViewPager pager;
    /**
     * Static, so it is shared by all instances; this class only reads it, in onStart.
     */
    public static boolean dataLoaded;
    public UsersSewingDiaryFragment diaryFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_projects);
            AppUtils.getInstance().showAd(this,
                    (RelativeLayout) findViewById(R.id.projects_activity_ad),
                    getString(R.string.ad_admob_projects_activity), null);
            pager = findViewById(R.id.projects_list_viewpager);
            setupTabs(pager);
            TabLayout tabs = findViewById(R.id.projects_list_tabs);
            // Linked after setupTabs has set the adapter, because the tabs take their titles from
            // the pager's adapter.
            tabs.setupWithViewPager(pager);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    // projects tab, plus the sewing diary tab unless a published project is being chosen
    public final void setupTabs(ViewPager pager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        boolean choosePublishedProjects = getIntent() != null
                && getIntent().hasExtra("choosePublishedProject")
                && getIntent().getBooleanExtra("choosePublishedProject", false);
        Fragment projectFragment = new ProjectListFragment();
        if (choosePublishedProjects) {
            Bundle args = new Bundle();
            args.putBoolean("publishedProjectsChooser", true);
            projectFragment.setArguments(args);
        }
        adapter.addFragment(projectFragment, getString(R.string.projects_activity_tab_sewing_projects));
        // This is the negation of choosePublishedProjects, so the chooser argument and the diary
        // tab never both apply. In chooser mode diaryFragment stays null.
        if (getIntent() == null || !getIntent().hasExtra("choosePublishedProject")
                || !getIntent().getBooleanExtra("choosePublishedProject", false)) {
            diaryFragment = new UsersSewingDiaryFragment(false, false);
            adapter.addFragment(diaryFragment, getString(R.string.projects_activity_tab_sewing_diary));
        }
        pager.setAdapter(adapter);
    }

    @Override
    public final void onStart() {
        try {
            super.onStart();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            if (!dataLoaded && AppUtils.getInstance().isOnline()) {
                // Runs on the thread pool executor rather than the default serial one, with a null
                // argument for the constructor.
                new BackgroundSyncTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        // diaryFragment is null in chooser mode, so the reset only happens when the diary tab
        // exists.
        if (diaryFragment != null) {
            diaryFragment.setItems(null);
        }
        try {
            if (SyncManager.getInstance().isUpdateRequired()
                    || SyncManager.getInstance().isAppSyncOverdue()) {
                finish();
            }
        } catch (IllegalArgumentException e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
