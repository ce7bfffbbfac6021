/*
 * Shows the details of one market in a fragment. On creation it inflates the layout, caches its
 * views, loads a default heart and rating image, and embeds a comment list as a child fragment.
 * bindMarket must run after onCreateView because it writes into those cached views and into the
 * comment list. It looks up the market's group in the sync manager's sections, fills names, hours,
 * address and website, attaches click listeners and hands the group's comments to the list. The
 * result, completion and filter callbacks then refresh the comment count or the rating icon from
 * that same marketGroup field.
 */
package de.quasania.quasania.marketfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.views.RegularFontTextView;

import app.account2.SyncSession;
import app.comments.CommentListFragment;
import app.comments.CommentStatusCallback;
import app.comments.ResultListener;
import app.comments.StoreFilterListener;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.ui.widgets.ClickListener;
import app.ui.widgets.HeartClickListener;

public class MarketInfoFragment extends Fragment implements PreloadDefaults,
        CommentStatusCallback, ResultListener, StoreFilterListener {
    public static final int DEFAULT_STATE = 0;
    public CommentListFragment commentsFragment;
    public ImageView heartView;
    public TextView nameView;
    public TextView nameView2;
    public TextView shortDescriptionView;
    public TextView shortDescriptionView2;
    public TextView addressView;
    public TextView webView;
    public TextView openingDayView;
    /**
     * Set by bindMarket and stays null until the first bind.
     */
    public Market market;
    /**
     * Read by onCreateView to build the comment list, where it is null unless it was set before
     * the view was created; bindMarket replaces it with the group found for the bound market.
     */
    public MarketGroup marketGroup;
    public TextView addToCalendarView;
    public TextView showOnMapView;
    public TextView commentCountView;
    public TextView writeCommentView;
    public ImageView ratingView;
    public View contentLayout;
    /**
     * Guards that let updateCommentCount and updateRatingIcon attach their click listener once,
     * however often they run; nothing in this class resets them.
     */
    public boolean commentClickBound = false;
    public boolean ratingClickBound = false;
    public Toast toast = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.fragment_market_info, container, false);
            contentLayout = view;
            nameView = view.findViewById(R.id.marketfinder_marketinfo_tv_market_name);
            shortDescriptionView = view.findViewById(R.id.marketfinder_marketinfo_tv_market_name_short_description);
            nameView2 = view.findViewById(R.id.marketfinder_marketinfo_tv_market_name2);
            shortDescriptionView2 = view.findViewById(R.id.marketfinder_marketinfo_tv_market_name_short_description2);
            addressView = view.findViewById(R.id.marketfinder_marketinfo_tv_market_address);
            webView = view.findViewById(R.id.marketfinder_marketinfo_tv_market_address_web);
            openingDayView = view.findViewById(R.id.marketfinder_marketinfo_tv_opening_day);
            commentCountView = view.findViewById(R.id.marketfinder_marketinfo_tv_market_commentcount);
            addToCalendarView = view.findViewById(R.id.marketfinder_marketinfo_add_to_calendar);
            showOnMapView = view.findViewById(R.id.marketfinder_marketinfo_tv_show_on_map);
            heartView = view.findViewById(R.id.marketfinder_marketinfo_iv_heart);
            // The filled heart shows until bindMarket picks the heart that matches the market's
            // favorite state.
            Glide.with(getContext()).load(R.drawable.heart).into(heartView);
            writeCommentView = view.findViewById(R.id.marketfinder_marketinfo_tv_comments_write_comment);
            TextView commentsHeadline = view.findViewById(R.id.marketfinder_marketinfo_tv_comments_header);
            ratingView = view.findViewById(R.id.marketfinder_marketinfo_iv_market_rating);
            // The empty rating image stays until updateRatingIcon finds a rounded rating that has
            // its own image.
            Glide.with(getContext()).load(R.drawable.rating_none).into(ratingView);

            MarketGroup marketGroupSnapshot = marketGroup;
            // The list is built with whatever group is set at this moment; bindMarket later clears
            // its rows and points its subject at the bound market's group. The rate view gets
            // ClickListener code 4, and each clickable view in this class gets its own integer
            // code from 0 to 6.
            commentsFragment = new CommentListFragment(marketGroupSnapshot);
            ((RegularFontTextView) view.findViewById(R.id.marketfinder_marketinfo_tv_rate_market)).
                    setOnClickListener(new ClickListener(this, 4));

            // The child fragment manager ties the comment list's lifecycle to this fragment rather
            // than to the activity.
            FragmentManager fragmentManager = getChildFragmentManager();
            // The comment list is added through a transaction begun on the manager.
            // commit() does not allow state loss, so this must run before the
            // fragment state is saved.
            fragmentManager.beginTransaction()
                    .add(R.id.marketfinder_commentlist_rl_layout, commentsFragment)
                    .commit();
            return view;
        } catch (RuntimeException e) {
            // Any failure while building the view is logged and the hosting activity is closed,
            // and the method then falls through to return null instead of a view.
            AppResourceHolder.getInstance().logException(e);
            getActivity().finish();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            getActivity().finish();
        }
        return null;
    }

    @Override
    public final void onResume() {
        // Calling the super method satisfies the fragment framework's check that it
        // ran.
        super.onResume();
        try {
            // Re-initialises the login session with the application context on every resume; any
            // exception is swallowed, so a failure here does not stop the resume.
            SyncSession.getLoginSession().initContext(getActivity().getApplicationContext());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResult(int index) {
        // The count is refreshed first, then the comment at index in marketGroup's comment list is
        // cast to Comment and highlighted in the list.
        updateCommentCount();
        commentsFragment.highlightComment((Comment) marketGroup.getComments().get(index));
    }

    public final void updateCommentCount() {
        // Three cases: zero uses a fixed string, one uses a singular string, and any other count
        // is formatted into the plural template, e.g. 7 puts 7 into that template.
        if (marketGroup.getCommentCount() == 0) {
            commentCountView.setText(R.string.comments_no_comments);
        } else if (marketGroup.getCommentCount() == 1) {
            commentCountView.setText(getString(R.string.comments_one_comment));
        } else {
            commentCountView.setText(String.format(getString(R.string.comments_comments), marketGroup.getCommentCount()));
        }

        try {
            // The flag is set before the listener is attached, so if attaching throws, the
            // exception is logged and later calls do not retry.
            if (!commentClickBound) {
                commentClickBound = true;
                commentCountView.setOnClickListener(new ClickListener(this, 5));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    public final void updateRatingIcon() {
        // Matching uses exact equality, so only 0 and the values 1 to 5 in steps of 0.5 have an
        // image; any other value, e.g. 0.5 or 3.25, leaves the current image unchanged.
        double value = marketGroup.getRoundedRating();
        if (value == 0d) {
            Glide.with(getContext()).load(R.drawable.rating_none).into(ratingView);
        } else if (value == 1d) {
            Glide.with(getContext()).load(R.drawable.rating_10).into(ratingView);
        } else if (value == 1.5d) {
            Glide.with(getContext()).load(R.drawable.rating_15).into(ratingView);
        } else if (value == 2d) {
            Glide.with(getContext()).load(R.drawable.rating_20).into(ratingView);
        } else if (value == 2.5d) {
            Glide.with(getContext()).load(R.drawable.rating_25).into(ratingView);
        } else if (value == 3d) {
            Glide.with(getContext()).load(R.drawable.rating_30).into(ratingView);
        } else if (value == 3.5d) {
            Glide.with(getContext()).load(R.drawable.rating_35).into(ratingView);
        } else if (value == 4d) {
            Glide.with(getContext()).load(R.drawable.rating_40).into(ratingView);
        } else if (value == 4.5d) {
            Glide.with(getContext()).load(R.drawable.rating_45).into(ratingView);
        } else if (value == 5d) {
            Glide.with(getContext()).load(R.drawable.rating_50).into(ratingView);
        }

        try {
            if (!ratingClickBound) {
                ratingClickBound = true;
                ratingView.setOnClickListener(new ClickListener(this, 6));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    public final void bindMarket(Market market) {
        this.market = market;
        // Chooses the filled or disabled heart from the favorite flag, replacing the default
        // loaded in onCreateView.
        if (market.isFavorite()) {
            Glide.with(getContext()).load(R.drawable.heart).into(heartView);
        } else {
            Glide.with(getContext()).load(R.drawable.heart_disabled).into(heartView);
        }
        // The group is looked up by the market's group id in the synced sections and cast; every
        // later step uses it directly.
        marketGroup = (MarketGroup) SyncManager.getInstance().getSections().get(market.getGroupId());
        // Old rows are cleared and the list's subject is switched before the count and comments
        // are refreshed, so rows from a previously bound group do not remain.
        commentsFragment.commentListLayout.removeAllViews();
        commentsFragment.subject = marketGroup;
        updateCommentCount();

        nameView.setText(market.getName());
        // The second name line formats the opening day and city into a template; the first short
        // description formats the start and end hours.
        nameView2.setText(String.format(getString(R.string.marketfinder_item_description_when_where),
                market.getOpeningDay(),
                market.getCity()));
        shortDescriptionView.setText(String.format(getString(R.string.marketfinder_item_description_from_till),
                market.getOpeningHoursStart(), market.getOpeningHoursEnd()));
        shortDescriptionView2.setText(this.market.getAddress());
        // Address block: street on the first line, then the country prefix directly followed by
        // the zip code, a space and the city.
        addressView.setText(this.market.getAddress() + "\n" + AppUtils.getInstance().countryPrefix(this.market.getCountry()) +
                this.market.getZipcode() + " " + this.market.getCity());
        webView.setText(market.getWebsiteDomain());
        openingDayView.setText(market.getOpeningDay() + "\n" + market.getOpeningHours());
        // Listeners are created again on every bind and replace the ones set by the previous bind.
        heartView.setOnClickListener(new HeartClickListener(this));
        writeCommentView.setOnClickListener(new ClickListener(this, 0));
        addToCalendarView.setOnClickListener(new ClickListener(this, 1));
        webView.setOnClickListener(new ClickListener(this, 2));
        showOnMapView.setOnClickListener(new ClickListener(this, 3));
        // The rating icon and comments are refreshed only after marketGroup has been replaced
        // above, so both come from the bound market's group.
        updateRatingIcon();
        commentsFragment.setComments(marketGroup, marketGroup.getComments(), false);
    }

    @Override
    public final void onDone() {
        // Called when the comment list finishes, so the count picks up added or removed comments.
        updateCommentCount();
    }

    /**
     * Refresh and status reports cause no action in this fragment.
     */
    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onStatus(int status) {
    }

    @Override
    public final void onFilterChanged() {
        // A filter change only affects the rating icon here.
        updateRatingIcon();
    }
}
