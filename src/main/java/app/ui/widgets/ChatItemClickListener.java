package app.ui.widgets;

import android.widget.SeekBar;
import android.widget.TextView;

import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketFinderActivity;

/**
 * Distance seek bars of the market finder's notification (0) and filter (1) dialogs: shows the
 * chosen distance in km, progress 0 standing for 1 km. The value itself is read and stored when
 * the dialog is confirmed.
 */
public final class ChatItemClickListener implements SeekBar.OnSeekBarChangeListener {

    public final MarketFinderActivity activity;
    public final TextView distanceInfo;
    public final int dialog;

    public ChatItemClickListener(MarketFinderActivity activity, TextView distanceInfo, int dialog) {
        this.activity = activity;
        this.distanceInfo = distanceInfo;
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        distanceInfo.setText(String.format(activity.getString(R.string.market_filter_info_distance), progress + 1));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
