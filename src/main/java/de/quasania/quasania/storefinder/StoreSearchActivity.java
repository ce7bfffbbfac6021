/*
 * Drives a store search screen: onCreate copies every store in the SyncManager cache into
 * allStores, connects the search field and results list to a StoreSearchResultAdapter, and
 * prepares four category filter icons. onResume restores the last search term and category filter
 * from user preferences and reruns updateSearch, which decides between filtering the adapter and
 * showing the hint. A sliding panel holds a StoreInfoFragment whose comment refresh and count are
 * driven through the onRefresh and onDone callbacks. The back key first collapses the panel, then
 * restores the info area, and only then closes the screen and clears the saved search preferences.
 */
package de.quasania.quasania.storefinder;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.InputTextWatcher;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.quasania.quasania.R;
import de.quasania.quasania.notes.EditorEnterKeyListener;

import base.ActivityHost;

import app.comments.CommentStatusCallback;
import app.comments.StoreFilterListener;

import app.sync.AppUtils;
import app.sync.SyncManager;

import listeners.ActivityItemClickListener;

import java.util.ArrayList;
import java.util.Map;

import app.core.PreloadDefaults;

import app.storefinder.ui.FilterClickListener;
import app.storefinder.ui.KeyboardHideTouchListener;
import app.storefinder.ui.StoreSearchResultAdapter;

import app.account2.SyncSession;
import app.log.AppResourceHolder;

public class StoreSearchActivity extends ActivityHost implements PreloadDefaults, StoreFilterListener, CommentStatusCallback {

    public static final int defaultFlag = 0;
    
    public EditText searchField;
    public TextView hintText;
    public ListView resultsList;
    public StoreInfoFragment storeInfoFragment;
    public SlidingUpPanelLayout slidingPanel;
    public StoreSearchResultAdapter storeAdapter;
    public RelativeLayout infoArea;
    /**
     * The four category flags start enabled. onCreate turns them all off when the map setting is
     * on, and onResume overwrites them from a saved filter string.
     */
    public boolean haberdasheryEnabled = true;
    public boolean sewingMachineEnabled = true;
    public boolean fabricEnabled = true;
    public boolean courseEnabled = true;
    /**
     * Backing list handed to the results adapter; it starts empty.
     */
    public ArrayList<Store> filteredStores;
    /**
     * Filled once in onCreate with every value in the SyncManager cache.
     */
    public ArrayList<Store> allStores;
    /**
     * Converted from dp to pixels once per instance. collapsedPanelHeight is reapplied whenever
     * the collapsed info-area state is restored.
     */
    public final int collapsedPanelHeight = AppUtils.getInstance().dpToPx(61);
    public final int filterPanelHeight = AppUtils.getInstance().dpToPx(117);
    public ImageView haberdasheryFilter;
    public ImageView sewingMachineFilter;
    public ImageView fabricFilter;
    public ImageView courseFilter;
    /**
     * Read from the "us_mapUseAndFilter" preference in onCreate, defaulting to false.
     */
    public boolean mapFilterEnabled = false;
    /**
     * Set to true in onResume only when the saved latest-element id is a key in the cache.
     */
    public boolean latestElementFound = false;

    /**
     * Puts the panel back into its collapsed info-area state, then filters only for terms of at
     * least three characters after trimming. For example, "  ab " trims to "ab" (length 2), so the
     * adapter is cleared and the hint shown, while "abc" is passed to the adapter's filter and the
     * hint is hidden.
     */
    public final void updateSearch()
    {
        String searchTerm = this.searchField.getText().toString().trim();

        // if a store info entity was restored or user clicked somewhere else, show the store info first.
        this.infoArea.setVisibility(View.VISIBLE);
        // Store details stay hidden and dragging stays off, so a new search never leaves a
        // previous store's panel open.
        this.storeInfoFragment.contentLayout.setVisibility(View.INVISIBLE);
        this.slidingPanel.setPanelHeight(this.collapsedPanelHeight);
        this.slidingPanel.setTouchEnabled(false);

        if (searchTerm.length() >= 3)
        {
            this.storeAdapter.getFilter().filter(searchTerm);
            this.hintText.setVisibility(View.GONE);
        }
        else
        {
            this.storeAdapter.clear();
            this.hintText.setVisibility(View.VISIBLE);
        }
    }

    public StoreSearchActivity()
    {
    }

    @Override
    public final void onDone()
    {
        // Called when a comment operation reports completion, so the fragment's comment count
        // reflects the change.
        this.storeInfoFragment.updateCommentCount();
    }

    @Override
    public final void onBackPressed()
    {
        // First stage: any panel state other than COLLAPSED is collapsed before anything else
        // happens.
        if (this.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
        {
            this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else if (this.infoArea.getVisibility() == View.INVISIBLE)
        {
            // Second stage: a hidden info area is restored to the same collapsed state that
            // updateSearch sets up.
            this.infoArea.setVisibility(View.VISIBLE);
            this.storeInfoFragment.contentLayout.setVisibility(View.INVISIBLE);
            this.slidingPanel.setPanelHeight(this.collapsedPanelHeight);
            this.slidingPanel.setTouchEnabled(false);
        }
        else
        {
            // Final stage: the screen closes only when the panel is collapsed and the info area is
            // visible.
            super.onBackPressed();

            // reset search if back key is pressed
            SyncManager.getInstance().putPrefForUser("", "storeFinderSearchFilter");
            // The empty strings and -1 are the same "nothing saved" values onResume checks for, so
            // the next visit starts with a blank search and no remembered store.
            SyncManager.getInstance().putPrefForUser("", "storeFinderSearchTerm");
            SyncManager.getInstance().putPrefForUser(-1, "storeFinderSearchLatestElement");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup is logged and the activity finishes instead of showing a
        // half-built screen.
        try
        {
            super.onCreate(savedInstanceState);

            // A failing session lookup or init is ignored so the screen can still open.
            try
            {
                SyncSession session = SyncSession.getLoginSession();
                session.initContext(getApplicationContext());
            }
            catch (Exception ex)
            {
            }

            // The layout must be set before any findViewById call below, or those lookups return
            // nothing.
            setContentView(R.layout.activity_store_search);

            AppUtils.getInstance().showAd(this, (RelativeLayout) this.findViewById(R.id.store_search_ad), this.getString(R.string.ad_admob_store_search_activity), null);

            // Read before the icons are set up because it decides whether they start disabled.
            this.mapFilterEnabled = SyncManager.getInstance().getBooleanPref("us_mapUseAndFilter", false);

            // set defaults for the sliding up view
            this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.store_search_sliding_layout);
            this.slidingPanel.setTouchEnabled(false);
            this.slidingPanel.setDragView(R.id.storefinder_storeinfo_slider_drag_area);
            this.slidingPanel.setPanelHeight(this.collapsedPanelHeight);

            this.storeInfoFragment = (StoreInfoFragment) getSupportFragmentManager().findFragmentById(R.id.store_search_fm_storeinfo);

            this.storeInfoFragment.contentLayout.setVisibility(View.INVISIBLE);

            this.infoArea = (RelativeLayout) findViewById(R.id.store_search_slider_info_area);

            this.infoArea.setVisibility(View.VISIBLE);

            this.hintText = (TextView) findViewById(R.id.store_search_tv_hint_enter_searchterm);
            this.resultsList = (ListView) findViewById(R.id.store_search_lv_results);
            this.filteredStores = new ArrayList<Store>();

            this.allStores = new ArrayList<Store>();

            // The cache is treated as a map of store id to Store. A value of another type throws
            // ClassCastException, which the outer catch turns into finishing the activity.
            for (int storeId : ((Map<Integer, Store>) SyncManager.getInstance().getCache()).keySet())
            {
                this.allStores.add((Store) SyncManager.getInstance().getCache().get(storeId));
            }

            this.storeAdapter = new StoreSearchResultAdapter(this, this.getApplicationContext(), this.filteredStores);
            this.resultsList.setAdapter(this.storeAdapter);
            this.searchField = (EditText) findViewById(R.id.store_search_et_searchterm);
            this.searchField.setOnEditorActionListener(new EditorEnterKeyListener(2, this));
            this.searchField.addTextChangedListener(new InputTextWatcher(7, this));

            this.resultsList.setOnItemClickListener(new ActivityItemClickListener(9, this));

            this.sewingMachineFilter = (ImageView) this.findViewById(R.id.store_search_menu_iv_filter_sewing_machine);
            this.fabricFilter = (ImageView) this.findViewById(R.id.store_search_menu_iv_filter_fabric);
            this.haberdasheryFilter = (ImageView) this.findViewById(R.id.store_search_menu_iv_filter_haberdashery);
            this.courseFilter = (ImageView) this.findViewById(R.id.store_search_menu_iv_filter_course);

            // Enabled icons are loaded first; the branch below replaces them with disabled
            // versions when the map setting is on.
            com.bumptech.glide.Glide.with(this).load(R.drawable.icon_sewing_machine).into(this.sewingMachineFilter);
            com.bumptech.glide.Glide.with(this).load(R.drawable.icon_fabrics).into(this.fabricFilter);
            com.bumptech.glide.Glide.with(this).load(R.drawable.icon_haberdashery).into(this.haberdasheryFilter);
            com.bumptech.glide.Glide.with(this).load(R.drawable.icon_course).into(this.courseFilter);

            // show all filter icons disabled if the "us_mapUseAndFilter" setting is on.
            if (this.mapFilterEnabled)
            {
                this.haberdasheryEnabled = false;
                this.sewingMachineEnabled = false;
                this.fabricEnabled = false;
                this.courseEnabled = false;

                com.bumptech.glide.Glide.with(this).load(R.drawable.icon_sewing_machine_disabled).into(this.sewingMachineFilter);
                com.bumptech.glide.Glide.with(this).load(R.drawable.icon_fabrics_disabled).into(this.fabricFilter);
                com.bumptech.glide.Glide.with(this).load(R.drawable.icon_haberdashery_disabled).into(this.haberdasheryFilter);
                com.bumptech.glide.Glide.with(this).load(R.drawable.icon_course_disabled).into(this.courseFilter);
            }

            // register click listener for the menu icons
            this.sewingMachineFilter.setOnClickListener(new FilterClickListener(this, 0));
            this.fabricFilter.setOnClickListener(new FilterClickListener(this, 1));
            this.haberdasheryFilter.setOnClickListener(new FilterClickListener(this, 2));
            this.courseFilter.setOnClickListener(new FilterClickListener(this, 3));

            // setup the touch listeners
            this.findViewById(android.R.id.content).setOnTouchListener(new KeyboardHideTouchListener(this, 0));
            this.resultsList.setOnTouchListener(new KeyboardHideTouchListener(this, 1));
        }
        catch (Exception ex)
        {
            AppResourceHolder.getInstance().logException(ex);
            // if any exception occurs, close the activity gracefully.
            this.finish();
        }
    }

    @Override
    public final void onDestroy()
    {
        try
        {
            // The keyboard is hidden before super.onDestroy(). Any failure is swallowed so
            // destruction always continues.
            AppUtils.getInstance().hideKeyboard(this, this.searchField);
        }
        catch (Exception e)
        {
        }

        super.onDestroy();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        try
        {
            SyncSession session = SyncSession.getLoginSession();
            session.initContext(getApplicationContext());
        }
        catch (Exception ex)
        {
        }

        try
        {
            // Registers this activity with AppUtils on every resume; a failure is logged but the
            // restore below still runs.
            AppUtils.getInstance().setActivity(this);
        }
        catch (Exception ex)
        {
            AppResourceHolder.getInstance().logException(ex);
        }

        try
        {
            boolean searchWasPerformed = false;

            // check last search term and set text
            if (!"".equals(SyncManager.getInstance().getStringPref("storeFinderSearchTerm", "")))
            {
                this.searchField.setText(SyncManager.getInstance().getStringPref("storeFinderSearchTerm", ""));
                searchWasPerformed = true;
            } 
            
            if (!"".equals(SyncManager.getInstance().getStringPref("storeFinderSearchFilter", "")))
            {
                // Each letter is checked with contains(), so order and repeats do not matter. For
                // example, "fc" enables fabric and course and loads disabled icons for
                // haberdashery and sewing machine.
                String storeFilter = SyncManager.getInstance().getStringPref("storeFinderSearchFilter", "");
            
                if (storeFilter.contains("f"))
                {
                    this.fabricEnabled = true;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_fabrics).into(this.fabricFilter);
                }
                else
                {
                    this.fabricEnabled = false;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_fabrics_disabled).into(this.fabricFilter);
                }

                if (storeFilter.contains("h"))
                {
                    this.haberdasheryEnabled = true;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_haberdashery).into(this.haberdasheryFilter);
                }
                else
                {
                    this.haberdasheryEnabled = false;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_haberdashery_disabled).into(this.haberdasheryFilter);
                }

                if (storeFilter.contains("s"))
                {
                    this.sewingMachineEnabled = true;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_sewing_machine).into(this.sewingMachineFilter);
                }
                else
                {
                    this.sewingMachineEnabled = false;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_sewing_machine_disabled).into(this.sewingMachineFilter);
                }

                if (storeFilter.contains("c"))
                {
                    this.courseEnabled = true;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_course).into(this.courseFilter);
                }
                else
                {
                    this.courseEnabled = false;

                    com.bumptech.glide.Glide.with(this).load(R.drawable.icon_course_disabled).into(this.courseFilter);
                }

                // Any saved filter, even one with none of the four letters, counts as a search to
                // rerun.
                searchWasPerformed = true;
            }            
            
            if (searchWasPerformed)
            {
                // Runs once, after both the term and the filter are restored, so the filter sees
                // the final text.
                this.updateSearch();
            }
            
            // -1 is the "no store remembered" value written on back press.
            if (-1 != SyncManager.getInstance().getIntPref(-1, "storeFinderSearchLatestElement"))
            {
                try
                {
                    if (SyncManager.getInstance().getCache().containsKey(SyncManager.getInstance().getIntPref(-1, "storeFinderSearchLatestElement")))
                    {
                        this.latestElementFound = true;
                    }
                }
                catch (Exception ex)
                {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }
        }
        catch (Exception ex)
        {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // change animation to fade between activities
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onStatus(int position)
    {

    }

    @Override
    public final void onFilterChanged() {
    }

    @Override
    public final void onRefresh()
    {
        // Reloads the fragment's comments when a refresh is requested.
        this.storeInfoFragment.refreshComments();
    }
}
