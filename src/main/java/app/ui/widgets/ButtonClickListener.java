package app.ui.widgets;

import android.content.Intent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.quasania.quasania.marketfinder.MarketFavoritesActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;

import app.log.AppResourceHolder;

/**
 * Buttons of the market finder. 0 is the area above the panel: a tap there collapses an open panel
 * or leaves the market info mode, as back does. 1 opens the notification dialog, 2 the filter
 * dialog and 3 the favourite markets.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final MarketFinderActivity activity;
    public final int button;

    public ButtonClickListener(MarketFinderActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (button) {
                case 0:
                    if (activity.slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        activity.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else if (activity.buttonBar.getVisibility() == View.INVISIBLE) {
                        activity.setMarketInfoMode(false);
                    }
                    return;
                case 1:
                    activity.showNotifyDialog();
                    return;
                case 2:
                    activity.showDistanceFilterDialog();
                    return;
                default:
                    activity.startActivity(new Intent(activity, MarketFavoritesActivity.class));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
