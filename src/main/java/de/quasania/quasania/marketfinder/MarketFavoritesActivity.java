/*
 * Lists the user's favorite markets that have not yet passed, each shown with a sliding info panel
 * that starts hidden. onCreate collects favorites from every group held by SyncManager, keeps
 * those dated today or later, sorts them by date and name, and binds them to the list. A hint is
 * shown when nothing matches. Any failure during setup is logged and the activity closes.
 * Callbacks from comment and filter handling refresh the info fragment's comment count and rating
 * icon.
 */
package de.quasania.quasania.marketfinder;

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

import listeners.ActivityItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import app.core.PreloadDefaults;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

import app.ui.widgets.MultiTypeListAdapter;

public class MarketFavoritesActivity extends ActivityHost implements PreloadDefaults, StoreFilterListener, CommentStatusCallback {
    /**
     * Raw list of Market objects, sorted through Market.compareTo.
     */
    public ArrayList markets;
    public MarketInfoFragment marketInfoFragment;
    /**
     * 117 dp converted to pixels when the instance is constructed, before onCreate runs.
     */
    public final int configValue = AppUtils.getInstance().dpToPx( 117 );
    public SlidingUpPanelLayout marketFavoritesSlidingPanel;

    @Override
    public final void onDone() {
        marketInfoFragment.updateCommentCount();
    }

    @Override
    public final void onBackPressed(){
        // Back first collapses an open or expanded info panel, and only a second press while
        // collapsed leaves the activity.
        if( marketFavoritesSlidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED){
            marketFavoritesSlidingPanel.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            try{
                // Sets the session context before any view or resource work. A failure here is
                // ignored, and the rest of setup continues.
                SyncSession.getLoginSession().initContext( getApplicationContext() );
            }catch (Exception ignore){

            }
            setContentView(R.layout.activity_market_favorites);
            AppUtils.getInstance().showAd( this, (RelativeLayout) findViewById( R.id.market_favorites_favorites_list_ad ), getString(R.string.ad_admob_market_favorites_activity), null );
            marketFavoritesSlidingPanel = (SlidingUpPanelLayout) findViewById(R.id.market_favorites_sliding_layout);
            marketFavoritesSlidingPanel.setTouchEnabled(false);
            marketFavoritesSlidingPanel.setDragView(R.id.marketfinder_marketinfo_slider_drag_area);
            // Zero height plus disabled touch means the collapsed panel takes no space and cannot
            // be dragged open by hand.
            marketFavoritesSlidingPanel.setPanelHeight(0);
            marketInfoFragment = (MarketInfoFragment)getSupportFragmentManager().findFragmentById(R.id.market_favorites_fm_marketinfo);
            // 4 is View.INVISIBLE, so the fragment keeps its layout space but shows nothing until
            // a market is chosen.
            marketInfoFragment.contentLayout.setVisibility(4);
            TextView tvHint = (TextView) findViewById(R.id.market_favorites_tv_hint_no_markets_found);
            ListView favoritesList = (ListView) findViewById(R.id.market_favorites_list);
            markets = new ArrayList();
            for (Object marketGroup : SyncManager.getInstance().getSections().values()) {
                for (Market market : (Collection<Market>) ((MarketGroup) marketGroup).getMarkets().values()) {
                    // Keeps a favorite when the day difference from today's API-formatted date to
                    // the market's date is zero or more. A null date is passed as the text "null".
                    if (market.isFavorite() && AppUtils.getInstance().daysBetween(AppUtils.getInstance().apiDateFormat.format(new Date()), String.valueOf(market.getDateAsInt())) >= 0) {
                        markets.add(market);
                    }
                }
            }
            // Sorts by date ascending and breaks ties by name, following Market.compareTo.
            Collections.sort(markets);
            if (markets.size() == 0) {
                tvHint.setVisibility(View.VISIBLE);
            } else {
                tvHint.setVisibility(View.INVISIBLE);
            }
            MultiTypeListAdapter multiTypleListAdapter = new MultiTypeListAdapter(this, getApplicationContext(), markets, 0);
            favoritesList.setAdapter(multiTypleListAdapter);
            favoritesList.setOnItemClickListener(new ActivityItemClickListener(1, this));
            marketInfoFragment.contentLayout.setVisibility(4);
            marketFavoritesSlidingPanel.setPanelHeight(0);
            marketFavoritesSlidingPanel.setTouchEnabled(false);
        }catch(Exception ex){
            AppResourceHolder.getInstance().logException(ex);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Runs again on every return to the foreground so the session and AppUtils refer to
            // this activity's context.
            SyncSession.getLoginSession().initContext( getApplicationContext() );
        }catch (Exception ignore){

        }
        try{
            AppUtils.getInstance().setActivity( this );
        }catch(Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onFilterChanged() {
        marketInfoFragment.updateRatingIcon();
    }

    @Override
    public final void onStatus(int status) {
    }

    @Override
    public final void onRefresh(){
    }
}
