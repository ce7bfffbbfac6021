/*
 * Handles taps on the store details panel; the action code chosen at construction decides what
 * happens. Some codes forward the click to a text view in the fragment, so an icon and its label
 * behave alike. Others show category toasts, open the store editor, the rating dialog or the
 * comment dialog, dial the phone, open the website, or show a rating summary. The editor, rating
 * and comment actions need AppUtils to report the device online, and otherwise show a no-internet
 * dialog. The store is read from the fragment at click time, not at construction.
 */
package app.storefinder.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreInfoFragment;
import de.quasania.quasania.storefinder.UpdateStoreActivity;

import app.comments.RateDialogFragment;
import app.comments.WriteCommentFragment;

import app.sync.AppUtils;

import app.dialog.AlertDialogBuilder;

import java.text.DecimalFormat;

public final class StoreInfoClickListener implements View.OnClickListener
{
    public final StoreInfoFragment fragment;
	/**
	 * Action code: 0, 6, 8 and 10 forward to the edit, phone, web and rate-info text views; 1
	 * edit, 4 rate, 5 comment, 7 dial, 9 website; 2, 3, 11 and 12 category toasts; any other value
	 * shows the rating summary.
	 */
	public final int action;

    public StoreInfoClickListener(StoreInfoFragment fragment, int action) {
		this.action = action;
        this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		switch(action) {
            case 0:
                // performClick runs whatever listener the text view has, so the icon and its label
                // cannot drift apart.
                fragment.editStoreText.performClick();
                break;
            case 1:

                if (AppUtils.getInstance().isOnline()) {

                    Intent editStoreIntent = new Intent(fragment.getActivity(), UpdateStoreActivity.class);
                    Bundle params = new Bundle();
                    // Only the store number is passed to the editor, under the key storeId.
                    params.putInt("storeId", fragment.store.getStoreNumber());
                    editStoreIntent.putExtras(params);
                    fragment.startActivity(editStoreIntent);
                } else {
                    AlertDialogBuilder noInternetDialog = new AlertDialogBuilder(fragment.getActivity());
                    noInternetDialog.setTitle(R.string.write_comment_no_internet_header);
                    noInternetDialog.setMessage(R.string.write_comment_no_internet);
                    noInternetDialog.setPositiveButton(R.string.neutral_button, null);
                    // Not cancelable, so the dialog closes only through its neutral button, which
                    // has no listener.
                    noInternetDialog.setCancelable(false);
                    noInternetDialog.show();
                }

                break;
            case 2:
                fragment.showToast(R.string.flag_haberdashery, Toast.LENGTH_SHORT);
                break;
            case 3:
                fragment.showToast(R.string.flag_course, Toast.LENGTH_SHORT);
                break;
            case 4:

                if (AppUtils.getInstance().isOnline()) {

                    Store store = fragment.store;
                    RateDialogFragment<Store> rateDialog = new RateDialogFragment<>();
                    rateDialog.item = store;
                    // Prefills the dialog with the user's own earlier rating for this store.
                    rateDialog.rating = store.getOwnRating();
                    rateDialog.show(fragment.getActivity().getSupportFragmentManager(), "newRating");
                } else {
                    AlertDialogBuilder noInternetDialog = new AlertDialogBuilder(fragment.getActivity());
                    noInternetDialog.setTitle(R.string.write_comment_no_internet_header);
                    noInternetDialog.setMessage(R.string.write_comment_no_internet);
                    noInternetDialog.setPositiveButton(R.string.neutral_button, null);
                    noInternetDialog.setCancelable(false);
                    noInternetDialog.show();
                }

                break;
            case 5:

                if (AppUtils.getInstance().isOnline()) {

                    WriteCommentFragment newCommentDialog = new WriteCommentFragment<>();
                    newCommentDialog.owner = fragment;
                    newCommentDialog.subject = fragment.store;
                    // The info fragment is set both as owner and as target fragment, with request
                    // code 1337, so results can reach it.
                    newCommentDialog.setTargetFragment(fragment, 1337);
                    newCommentDialog.show(fragment.getActivity().getSupportFragmentManager(), "newcomment");
                } else {
                    AlertDialogBuilder noInternetDialog = new AlertDialogBuilder(fragment.getActivity());
                    noInternetDialog.setTitle(R.string.write_comment_no_internet_header);
                    noInternetDialog.setMessage(R.string.write_comment_no_internet);
                    noInternetDialog.setPositiveButton(R.string.neutral_button, null);
                    noInternetDialog.setCancelable(false);
                    noInternetDialog.show();
                }

                break;
            case 6:
                fragment.phoneText.performClick();
                break;
            case 7:

                // Does nothing when no store is loaded. On a device without a dialer, a toast is
                // shown instead of crashing.
                if (fragment.store != null) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is needed.
                        fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fragment.store.getPhone())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        fragment.showToast(R.string.storefinder_error_no_phone_activity, Toast.LENGTH_LONG);
                    }
                }

                break;
            case 8:
                fragment.webText.performClick();
                break;
            case 9:

                if (fragment.store != null) {
                    try {
                        // Uri.parse takes the stored URL as it is. If no app can handle it, a
                        // toast is shown instead of crashing.
                        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.store.getWebsiteUrl())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        fragment.showToast(R.string.fail_no_browser_activity, Toast.LENGTH_LONG);
                    }
                }

                break;
            case 10:
                fragment.rateMoreInfoText.performClick();
                break;
            case 11:
                fragment.showToast(R.string.flag_sewing_machine, Toast.LENGTH_SHORT);
                break;
            case 12:
                fragment.showToast(R.string.flag_fabrics, Toast.LENGTH_SHORT);
                break;
            default:
                // Starts with the no-ratings text, which stays when the count is 0 or the rounded
                // rating is below 1.
                String message = fragment.getString(R.string.ratings_details_none);

                // Four cases, by rater count (one or more) and rounded stars (one or more).
                // Example: 3 raters with average 4.0 and rounded rating 4 give the multiple-users,
                // multiple-stars text with 3 and the average, which the pattern 0.# formats as 4
                // before localizing; an average of 3.5 stays 3.5.
                if (fragment.store.getRatingTotalCount() == 1 && fragment.store.getRoundedRating() == 1) {
                    message = fragment.getString(R.string.ratings_details_one_user_one_star);
                } else if (fragment.store.getRatingTotalCount() == 1 && fragment.store.getRoundedRating() > 1) {
                    message = String.format(fragment.getString(R.string.ratings_details_one_user_multiple_stars), AppUtils.getInstance().localizeDecimal(new DecimalFormat("0.#").format(fragment.store.getAverageRating())));
                } else if (fragment.store.getRatingTotalCount() > 1 && fragment.store.getRoundedRating() == 1) {
                    message = String.format(fragment.getString(R.string.ratings_details_multiple_users_one_star), fragment.store.getRatingTotalCount());
                } else if (fragment.store.getRatingTotalCount() > 1 && fragment.store.getRoundedRating() > 1) {
                    message = String.format(fragment.getString(R.string.ratings_details_multiple_users_multiple_stars), fragment.store.getRatingTotalCount(), AppUtils.getInstance().localizeDecimal(new DecimalFormat("0.#").format(fragment.store.getAverageRating())));
                }

                // dismisses previous Toasts
                if (fragment.toast != null) {
                    fragment.toast.cancel();
                }

                // The new toast is stored on the fragment so the next tap can cancel it, which
                // stops rapid taps from queueing long toasts.
                fragment.toast = Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG);
                fragment.toast.show();
                break;
		}
	}
}
