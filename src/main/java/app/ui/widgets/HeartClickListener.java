package app.ui.widgets;

import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketInfoFragment;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreInfoFragment;

import app.log.AppResourceHolder;
import app.sync.SyncManager;

/**
 * Heart of the store and market info panels: toggles the shown item's favourite state through
 * SyncManager, which queues the change for the backend, and swaps the heart image.
 */
public final class HeartClickListener implements View.OnClickListener {

    public final StoreInfoFragment storeFragment;
    public final MarketInfoFragment marketFragment;

    public HeartClickListener(StoreInfoFragment fragment) {
        this.storeFragment = fragment;
        this.marketFragment = null;
    }

    public HeartClickListener(MarketInfoFragment fragment) {
        this.storeFragment = null;
        this.marketFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (storeFragment != null) {
                Store store = storeFragment.store;
                if (store == null) {
                    return;
                }
                boolean favorite = !store.isFavorite();
                SyncManager.getInstance().setStoreFavorite(store.getStoreNumber(), favorite);
                // The store in the panel may be another instance than the synced one.
                store.setFavorite(favorite);
                Glide.with(storeFragment.getContext())
                        .load(favorite ? R.drawable.heart : R.drawable.heart_disabled)
                        .into(storeFragment.heartImage);
                storeFragment.heartWordText.setText(favorite ? R.string.remove_from_favorites : R.string.add_to_favorites);
            } else {
                Market market = marketFragment.market;
                if (market == null) {
                    return;
                }
                boolean favorite = !market.isFavorite();
                SyncManager.getInstance().unfavorMarket(market.getMarketId(), market.getGroupId(), favorite);
                market.setFavorite(favorite);
                Glide.with(marketFragment.getContext())
                        .load(favorite ? R.drawable.heart : R.drawable.heart_disabled)
                        .into(marketFragment.heartView);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            Toast.makeText(view.getContext(), R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
        }
    }
}
