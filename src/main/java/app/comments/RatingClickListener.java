/*
 * Handles a tap on one of five rating stars in RateDialogFragment. The zero-based star index given
 * at construction becomes a one-based rating on the fragment, selects the matching label and picks
 * the drawables for a chained Glide load ending at the fifth star. Every case then enables the
 * given button. Any index outside 0 to 3, including negative ones, takes the default case and
 * gives five stars. The cases differ only in how many leading chain steps pass starOn instead of
 * starOff, one more per case.
 */
package app.comments;

import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;

public final class RatingClickListener implements View.OnClickListener {
    public final int rating;
    public final RateDialogFragment fragment;
    public final Button button;

    public RatingClickListener(final RateDialogFragment fragment, final Button button, final int rating) {
        super();
        this.rating = rating;
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(final View v) {
        // Resource ids boxed once and reused by every step of the chain.
        final Integer starOn = R.drawable.star_on;
        final Integer starOff = R.drawable.star_off;

        // each helper call loads the current image into a star and starts the next load
        switch (rating) {
            // Rating 1: every chained step passes starOff.
            case 0: {
                fragment.rating = 1;
                fragment.ratingText.setText(R.string.rate_1);
                androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(
                        Glide.with(fragment.getContext()).load(starOn),
                        fragment.rateStar1, fragment, starOff),
                        fragment.rateStar2, fragment, starOff),
                        fragment.rateStar3, fragment, starOff),
                        fragment.rateStar4, fragment, starOff)
                        .into(fragment.rateStar5);
                button.setEnabled(true);
                break;
            }
            // Rating 2: the first step passes starOn, the remaining three pass starOff.
            case 1: {
                fragment.rating = 2;
                fragment.ratingText.setText(R.string.rate_2);
                androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(
                        Glide.with(fragment.getContext()).load(starOn),
                        fragment.rateStar1, fragment, starOn),
                        fragment.rateStar2, fragment, starOff),
                        fragment.rateStar3, fragment, starOff),
                        fragment.rateStar4, fragment, starOff)
                        .into(fragment.rateStar5);
                button.setEnabled(true);
                break;
            }
            // Rating 3: the first two steps pass starOn, the last two pass starOff.
            case 2: {
                fragment.rating = 3;
                fragment.ratingText.setText(R.string.rate_3);
                androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(
                        Glide.with(fragment.getContext()).load(starOn),
                        fragment.rateStar1, fragment, starOn),
                        fragment.rateStar2, fragment, starOn),
                        fragment.rateStar3, fragment, starOff),
                        fragment.rateStar4, fragment, starOff)
                        .into(fragment.rateStar5);
                button.setEnabled(true);
                break;
            }
            // Rating 4: the first three steps pass starOn, the last passes starOff.
            case 3: {
                fragment.rating = 4;
                fragment.ratingText.setText(R.string.rate_4);
                androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(
                        Glide.with(fragment.getContext()).load(starOn),
                        fragment.rateStar1, fragment, starOn),
                        fragment.rateStar2, fragment, starOn),
                        fragment.rateStar3, fragment, starOn),
                        fragment.rateStar4, fragment, starOff)
                        .into(fragment.rateStar5);
                button.setEnabled(true);
                break;
            }
            // Rating 5: all four steps pass starOn.
            default: {
                fragment.rating = 5;
                fragment.ratingText.setText(R.string.rate_5);
                androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(androidx.activity.e_2.d(
                        Glide.with(fragment.getContext()).load(starOn),
                        fragment.rateStar1, fragment, starOn),
                        fragment.rateStar2, fragment, starOn),
                        fragment.rateStar3, fragment, starOn),
                        fragment.rateStar4, fragment, starOn)
                        .into(fragment.rateStar5);
                button.setEnabled(true);
                break;
            }
        }
    }
}
