/*
 * Screen listing the stores flagged as favorite in the SyncManager cache, sorted, with a hint when
 * there are none and a sliding-up panel holding a StoreInfoFragment for store details. onCreate
 * builds the whole screen inside one try block and closes the activity if any step throws. The
 * filter and comment callbacks pass their events on to the fragment. Back first collapses an open
 * panel and only leaves the screen when it is already collapsed.
 */
package de.quasania.quasania.storefinder;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.quasania.quasania.R;

import base.ActivityHost;

import app.comments.CommentStatusCallback;
import app.comments.StoreFilterListener;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

import app.core.PreloadDefaults;

import app.storefinder.ui.StoreComparator;

import listeners.ActivityItemClickListener;

import app.ui.widgets.MultiTypeListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the stores marked as favorites.
 */
public class StoreFavoritesActivity extends ActivityHost
        implements PreloadDefaults,
                    StoreFilterListener,
                    CommentStatusCallback {

    public  final int adId          = AppUtils.getInstance().dpToPx(117);
    /**
     * Holds StoreComparator wrappers, not Store objects; the adapter receives this same list.
     */
    public ArrayList storeList;
    public StoreInfoFragment infoFragment;
    public SlidingUpPanelLayout slidingPanel;

    @Override
    public final void onRefresh() {
        // Relies on infoFragment having been found in onCreate; it is null before that.
        infoFragment.refreshComments();
    }

    @Override
    public final void onFilterChanged() {
        infoFragment.updateRatingIcon();
    }

    @Override
    public final void onStatus(int status) {
    }

    @Override
    public final void onDone() {
    }

    @Override
    public final void onBackPressed() {
        // close storeinfo panel on back press
        if (slidingPanel.getPanelState()!= SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // Any state other than collapsed, such as expanded or anchored, is collapsed first, so
            // a second back press leaves the screen.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            try {
                // Failures are swallowed so the screen still opens without this session setup.
                SyncSession.getLoginSession().initContext(getApplicationContext());
            } catch (Exception domainProblem) {
            }

            setContentView(R.layout.activity_store_favorites);

            RelativeLayout ad = (RelativeLayout) findViewById(R.id.store_favorites_ad);
            AppUtils.getInstance().showAd(this, ad,
                    getString(R.string.ad_admob_store_favorites_activity),
                    null);

            // get sliding up panel
            slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.store_favorites_sliding_layout);
            // The panel starts fully hidden: touch is off and the collapsed height is 0, so
            // nothing of it shows until it is opened in code.
            slidingPanel.setTouchEnabled(false);
            // make button able to drag the panel
            slidingPanel.setDragView(R.id.storefinder_storeinfo_slider_drag_area);
            // defines the height of the panel, that remains when its fully collapsed
            slidingPanel.setPanelHeight(0);

            // ui stuff
            infoFragment = (StoreInfoFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.store_favorites_fm_storeinfo);
            // Store details stay hidden until a store is chosen from the list.
            infoFragment.contentLayout.setVisibility(View.INVISIBLE);

            TextView hint = (TextView) findViewById(R.id.store_favorites_tv_hint_no_stores_found);
            final ListView list = (ListView) findViewById(R.id.store_favorites_list);

            // fill list with favorite stores
            storeList = new ArrayList<StoreComparator>();
            // Each cached value is cast to Store, so a value of another type throws and reaches
            // the outer catch, which closes the screen.
            for (Object key : SyncManager.getInstance().getCache().keySet()) {
                if (((Store) SyncManager.getInstance().getCache().get(key)).isFavorite()) {
                    storeList.add(new StoreComparator(
                            (Store) SyncManager.getInstance().getCache().get(key)));
                }
            }
            // Requires StoreComparator to be Comparable. The hint below shows only when no store is a
            // favorite.
            Collections.sort(storeList);

            // toggle favorite hint
            if (storeList.size()==0) {
                // Shown only when no cached store is a favorite.
                hint.setVisibility(View.VISIBLE);
            } else {
                hint.setVisibility(View.INVISIBLE);
            }

            // set up list adapter
            list.setAdapter(new MultiTypeListAdapter(
                    this,
                    getApplicationContext(),
                    storeList));
            list.setOnItemClickListener(new ActivityItemClickListener(
                    8,
                    this));

            // hide the info panel again
            infoFragment.contentLayout.setVisibility(View.INVISIBLE);
            slidingPanel.setPanelHeight(0);
            slidingPanel.setTouchEnabled(false);

        } catch (Exception fatalException) {
            // Any setup error is logged and the activity finished instead of being left half
            // built.
            AppResourceHolder.getInstance().logException(fatalException);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Repeated on every resume, with failures ignored as in onCreate.
            SyncSession.getLoginSession().initContext(getApplicationContext());
        } catch (Exception domainProblem) {
        }
        try {
            // Registers this activity with AppUtils each time it returns to the foreground; a
            // failure is logged but the screen stays open.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception fatalException) {
            AppResourceHolder.getInstance().logException(fatalException);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sets a fade-in/fade-out transition whenever the screen starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
