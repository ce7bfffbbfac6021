package app.ui.widgets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Calendar;

import de.quasania.quasania.R;
import de.quasania.quasania.locationchooser.ShowOnMapActivity;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.marketfinder.MarketInfoFragment;

import app.comments.RateDialogFragment;
import app.comments.WriteCommentFragment;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

/**
 * Clicks of the market info panel. 0 writes a comment on the market group, 1 adds the market day
 * to the calendar, 2 opens the website, 3 shows the market on the map, 4 rates the group, 5 (the
 * comment count) forwards to the write-comment text, and 6 (the rating icon) shows the rating
 * summary.
 */
public final class ClickListener implements View.OnClickListener {

    public final MarketInfoFragment fragment;
    public final int action;

    public ClickListener(MarketInfoFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (action) {
                case 0: {
                    if (!AppUtils.getInstance().isOnline()) {
                        showNoInternet();
                        return;
                    }
                    WriteCommentFragment newCommentDialog = new WriteCommentFragment<>();
                    newCommentDialog.subject = fragment.marketGroup;
                    newCommentDialog.show(fragment.getActivity().getSupportFragmentManager(), "newcomment");
                    return;
                }
                case 1: {
                    Market market = fragment.market;
                    if (market == null) {
                        return;
                    }
                    Calendar begin = Calendar.getInstance();
                    begin.set(market.getYear(), market.getMonth() - 1, market.getDay(),
                            market.getStartTimeHour(), market.getStartTimeMinute(), 0);
                    Calendar end = Calendar.getInstance();
                    end.set(market.getYear(), market.getMonth() - 1, market.getDay(),
                            market.getEndTimeHour(), market.getEndTimeMinute(), 0);
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis())
                            .putExtra(CalendarContract.Events.TITLE, market.getName())
                            .putExtra(CalendarContract.Events.DESCRIPTION, market.getDescription())
                            .putExtra(CalendarContract.Events.EVENT_LOCATION,
                                    market.getAddress() + ", " + market.getZipcode() + " " + market.getCity());
                    try {
                        fragment.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(fragment.getActivity(), R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                case 2: {
                    if (fragment.market == null || fragment.market.getWebsiteUrl() == null) {
                        return;
                    }
                    try {
                        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.market.getWebsiteUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(fragment.getActivity(), R.string.fail_no_browser_activity, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                case 3: {
                    Intent showOnMap = new Intent(fragment.getActivity(), ShowOnMapActivity.class);
                    showOnMap.putExtra("lat", fragment.market.getPosition().latitude);
                    showOnMap.putExtra("lng", fragment.market.getPosition().longitude);
                    showOnMap.putExtra("icon", R.drawable.marker_fh);
                    fragment.startActivity(showOnMap);
                    return;
                }
                case 4: {
                    if (!AppUtils.getInstance().isOnline()) {
                        showNoInternet();
                        return;
                    }
                    RateDialogFragment<MarketGroup> rateDialog = new RateDialogFragment<>();
                    rateDialog.item = fragment.marketGroup;
                    rateDialog.show(fragment.getActivity().getSupportFragmentManager(), "newRating");
                    return;
                }
                case 5:
                    fragment.writeCommentView.performClick();
                    return;
                default: {
                    MarketGroup group = fragment.marketGroup;
                    String message = fragment.getString(R.string.ratings_details_none);
                    Integer votes = group.getRatingVotes();
                    int count = votes == null ? 0 : votes;
                    String average = new DecimalFormat("0.#").format(group.getAverageRating());
                    if (count == 1 && group.getRoundedRating() == 1) {
                        message = fragment.getString(R.string.ratings_details_one_user_one_star);
                    } else if (count == 1 && group.getRoundedRating() > 1) {
                        message = String.format(fragment.getString(R.string.ratings_details_one_user_multiple_stars), average);
                    } else if (count > 1 && group.getRoundedRating() == 1) {
                        message = String.format(fragment.getString(R.string.ratings_details_multiple_users_one_star), count);
                    } else if (count > 1 && group.getRoundedRating() > 1) {
                        message = String.format(fragment.getString(R.string.ratings_details_multiple_users_multiple_stars), count, average);
                    }
                    if (fragment.toast != null) {
                        fragment.toast.cancel();
                    }
                    fragment.toast = Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG);
                    fragment.toast.show();
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            Toast.makeText(view.getContext(), R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    private void showNoInternet() {
        AlertDialogBuilder noInternetDialog = new AlertDialogBuilder(fragment.getActivity());
        noInternetDialog.setTitle(R.string.write_comment_no_internet_header);
        noInternetDialog.setMessage(R.string.write_comment_no_internet);
        noInternetDialog.setNeutralButton(R.string.neutral_button, null);
        noInternetDialog.setCancelable(false);
        noInternetDialog.show();
    }
}
