/*
 * A fragment that shows the details of one store. onCreateView inflates the layout, puts view
 * references into public fields, shows placeholder images, attaches StoreInfoClickListener
 * instances with integer action codes, and adds a child CommentListFragment. bindStore must run
 * after that, because it uses those views and the child fragment. It stores the store and fills in
 * the name, address, phone, web, opening hours, favorite and feature icons, then calls
 * updateCommentCount and updateRatingIcon. The callbacks from the comment and filter interfaces
 * (onResult, onDone, onFilterChanged) rerun those same update methods on the store that is
 * currently bound.
 */
package de.quasania.quasania.storefinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.views.RegularFontTextView;

import app.comments.CommentStatusCallback;
import app.comments.CommentListFragment;
import app.comments.StoreFilterListener;
import app.comments.ResultListener;

import app.sync.AppUtils;

import java.util.Locale;

import app.core.PreloadDefaults;

import app.storefinder.ui.StoreInfoClickListener;
import ui.StoreInfoHost;

import app.ui.widgets.HeartClickListener;

import app.log.AppResourceHolder;

import app.account2.SyncSession;

import app.views.FontCache;

/**
 * Zeigt die Informationen eines gewählten Geschäftes an.
 *
 */
public class StoreInfoFragment extends Fragment implements PreloadDefaults, ResultListener, ActivityCompat.OnRequestPermissionsResultCallback, StoreFilterListener, CommentStatusCallback {

    public static final int DEFAULT_STATE = 0;
    /**
     * The store currently shown; only bindStore assigns it here. onCreateView passes it to
     * CommentListFragment as it stands at that moment, which is before bindStore can have run on
     * this view.
     */
    public Store store;

    /**
     * Cached pixel width for the store name header, used by bindStore to choose between the short
     * and long name layout. Null or 0 means not yet measured, so each bind measures again until
     * the value is nonzero.
     */
    public Integer nameWidth = null;
    /**
     * Set on first binding so the rating image gets its click listener (code 13) only once,
     * however often updateRatingIcon runs.
     */
    public boolean ratingClickBound = false;
    /**
     * Same one-time guard for the comment count listener (code 0) in updateCommentCount.
     */
    public boolean commentClickBound = false;
    public CommentListFragment commentListFragment;
    /**
     * The last toast shown by showToast, kept so the next call can cancel it before showing a new
     * one.
     */
    public Toast toast = null;

    // Outlets
    public ImageView ratingImage;
    public ImageView sewingMachineImage;
    public ImageView courseImage;
    public ImageView haberdasheryImage;
    public ImageView fabricImage;
    public ImageView heartImage;
    public TextView heartWordText;
    public RegularFontTextView storeNameLong;
    public RegularFontTextView storeNameShort;
    public TextView shortDescriptionText;
    public TextView commentCountText;
    public RelativeLayout storeNameContainer;
    public RegularFontTextView addressText;
    public RegularFontTextView phoneText;
    public RegularFontTextView webText;
    public RegularFontTextView openingHoursTimesText;
    public RegularFontTextView openingHoursDaysText;
    public RegularFontTextView openingHoursUnavailableText;
    public RegularFontTextView writeCommentText;
    public RegularFontTextView editStoreText;
    public RegularFontTextView rateMoreInfoText;
    public ScrollView detailsScrollView;
    public View contentLayout;


    /**
     * Erzeugt die View des Fragments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during inflation or setup is logged and the host activity is finished; the
        // method then falls through and returns null instead of a view.
        try {
            View view = inflater.inflate(R.layout.fragment_store_info, container, false);
            // The inflated root view is kept as contentLayout.
            this.contentLayout = view;

            // Rating Image
            this.ratingImage = view.findViewById(R.id.storefinder_storeinfo_iv_store_rating);
            // Placeholder rating image until bindStore sets the rating of a real store.
            Glide.with(this)
                    .load(R.drawable.rating_none)
                    .into(ratingImage);

            // Heart Image
            this.heartImage = view.findViewById(R.id.storefinder_storeinfo_iv_heart);
            this.heartWordText = view.findViewById(R.id.storefinder_storeinfo_iv_heart_word);
            Glide.with(this)
                    .load(R.drawable.heart)
                    .into(heartImage);
            // Default heart state is the filled heart with the remove text; bindStore replaces
            // both according to isFavorite.
            heartWordText.setText(R.string.remove_from_favorites);

            // Store Name
            this.storeNameLong = view.findViewById(R.id.storefinder_storeinfo_tv_store_name_long);
            this.storeNameShort = view.findViewById(R.id.storefinder_storeinfo_tv_store_name_short);

            // Store short description
            this.shortDescriptionText = view.findViewById(R.id.storefinder_storeinfo_tv_store_name_short_description);

            // Comment count
            this.commentCountText = view.findViewById(R.id.storefinder_storeinfo_tv_store_commentcount);

            // Name container
            this.storeNameContainer = view.findViewById(R.id.storefinder_storeinfo_rl_store_name_container);

            // Address
            this.addressText = view.findViewById(R.id.storefinder_storeinfo_tv_store_address);
            this.phoneText = view.findViewById(R.id.storefinder_storeinfo_tv_store_address_phone);
            this.webText = view.findViewById(R.id.storefinder_storeinfo_tv_store_address_web);
            this.openingHoursTimesText = view.findViewById(R.id.storefinder_storeinfo_tv_opening_hours_times);
            this.openingHoursDaysText = view.findViewById(R.id.storefinder_storeinfo_tv_opening_hours_days);
            this.openingHoursUnavailableText = view.findViewById(R.id.storefinder_storeinfo_tv_opening_hours_not_available);

            // Actions
            RegularFontTextView suggestUpdateText = view.findViewById(R.id.storefinder_storeinfo_tv_suggest_update);
            RegularFontTextView rateStoreText = view.findViewById(R.id.storefinder_storeinfo_tv_rate_store);
            // The two action views are kept under the field names editStoreText and
            // rateMoreInfoText, while the listeners below are attached through the locals.
            this.editStoreText = suggestUpdateText;
            this.rateMoreInfoText = rateStoreText;
            this.writeCommentText = view.findViewById(R.id.storefinder_storeinfo_tv_comments_write_comment);

            // Features Image
            this.courseImage = view.findViewById(R.id.storefinder_storeinfo_iv_feature_course);
            // All four feature icons start in their disabled form; bindStore swaps in the enabled
            // drawable for each feature the store has.
            Glide.with(this)
                    .load(R.drawable.icon_course_disabled)
                    .into(courseImage);
            this.fabricImage = view.findViewById(R.id.storefinder_storeinfo_iv_feature_fabric);
            Glide.with(this)
                    .load(R.drawable.icon_fabrics_disabled)
                    .into(fabricImage);
            this.sewingMachineImage = view.findViewById(R.id.storefinder_storeinfo_iv_feature_sewing_machine);
            Glide.with(this)
                    .load(R.drawable.icon_sewing_machine_disabled)
                    .into(sewingMachineImage);
            this.haberdasheryImage = view.findViewById(R.id.storefinder_storeinfo_iv_feature_haberdashery);
            Glide.with(this)
                    .load(R.drawable.icon_haberdashery_disabled)
                    .into(haberdasheryImage);

            // ScrollView
            this.detailsScrollView = view.findViewById(R.id.storefinder_storeinfo_sv_store_details);

            // the second argument selects the action of the listener
            suggestUpdateText.setOnClickListener(new StoreInfoClickListener(this, 1));

            // Each view gets its own action code. The comments header and the write comment text
            // share code 5, while the phone and web headers (6, 8) use codes that differ from
            // their value texts (7, 9). Codes 0 and 13 are attached later by updateCommentCount
            // and updateRatingIcon.
            rateStoreText.setOnClickListener(new StoreInfoClickListener(this, 4));
            writeCommentText.setOnClickListener(new StoreInfoClickListener(this, 5));
            view.findViewById(R.id.storefinder_storeinfo_tv_comments_header).setOnClickListener(new StoreInfoClickListener(this, 5));

            phoneText.setOnClickListener(new StoreInfoClickListener(this, 7));
            view.findViewById(R.id.storefinder_storeinfo_tv_store_telephone_header).setOnClickListener(new StoreInfoClickListener(this, 6));
            webText.setOnClickListener(new StoreInfoClickListener(this, 9));
            view.findViewById(R.id.storefinder_storeinfo_tv_store_web_header).setOnClickListener(new StoreInfoClickListener(this, 8));

            sewingMachineImage.setOnClickListener(new StoreInfoClickListener(this, 11));
            fabricImage.setOnClickListener(new StoreInfoClickListener(this, 12));
            haberdasheryImage.setOnClickListener(new StoreInfoClickListener(this, 2));
            courseImage.setOnClickListener(new StoreInfoClickListener(this, 3));

            // Setup Fragment & Data
            commentListFragment = new CommentListFragment(store);

            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.commentlist_rl_layout, commentListFragment, null)
                    .commit();

            return view;
        } catch(RuntimeException e) {
            AppResourceHolder.getInstance().logException(e);
            this.getActivity().finish();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            this.getActivity().finish();
        }
        // Reached only when one of the catch blocks ran.
        return null;
    }


    /**
     * Prüft beim Anhängen den Context des Aufrufers.
     * @param context - Context Object des Aufrufers
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof AdapterView.OnItemSelectedListener) {
            StoreInfoHost host = (StoreInfoHost) context;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Hands the application context to the login session on every resume; any exception is
            // swallowed so resuming continues.
            SyncSession.getLoginSession().initContext(this.getActivity().getApplicationContext());
        } catch(Exception e) {
            // ignored
        }
    }


    /**
     * Aktualisiert das Rating Icon des Geschäfts.
     */
    @Override
    public void onFilterChanged() {
        updateRatingIcon();
    }


    @Override
    public void onRefresh() {
        // do nothing
    }


    @Override
    public void onStatus(int status) {
        // do nothing
    }


    /**
     * Aktualisiert die Kommentar Anzahl und hebt den Kommentar an der übergebenen Position hervor.
     * @param resultCode - Position des Kommentars
     */
    @Override
    public void onResult(int resultCode) {
        // The count is refreshed first. resultCode is then used as a position in
        // store.getComments(), and the element found there is cast to Comment and highlighted in
        // the child list. A position outside the list makes the lookup fail.
        updateCommentCount();
        commentListFragment.highlightComment((Comment) store.getComments().get(resultCode));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }





    /**
     * Diese Methode zeigt einen Text der übergebenen Resource an.
     * Ein alter Toast wird zerstört.
     */
    public void showToast(int messageResId, int duration) {
        // Cancels the previous toast so messages replace each other instead of queueing.
        if(this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(getActivity(), messageResId, duration);
        this.toast.show();
    }


    /**
     * Stellt die Kommentar Anzahl des Ladens dar.
     */
    public void updateCommentCount() {
        // Three cases: 0 shows the no-comments string, 1 shows the singular string, and any other
        // count is put into the comments_comments format string, e.g. 7 comments yields that
        // string formatted with 7.
        if(this.store.getCommentCount() == 0) {
            this.commentCountText.setText(R.string.comments_no_comments);
        } else if(this.store.getCommentCount() == 1) {
            this.commentCountText.setText(this.getString(R.string.comments_one_comment));
        } else {
            this.commentCountText.setText(String.format(this.getString(R.string.comments_comments), this.store.getCommentCount()));
        }

        try {
            // The click listener is bound on the first call only; later calls just update the
            // text.
            if(!commentClickBound) {
                commentClickBound = true;
                this.commentCountText.setOnClickListener(new StoreInfoClickListener(this, 0));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }


    /**
     * Übergibt die Kommentare des Geschäfts erneut an die Kommentarliste.
     */
    public void refreshComments() {
        // Passes the bound store and its comment list to the child fragment again.
        this.commentListFragment.setComments(this.store, this.store.getComments(), false);
    }


    /**
     * Stellt das Rating Icon des Geschäfts dar.
     */
    public void updateRatingIcon() {

        // The rounded rating is compared exactly against 0 and the half steps from 1 to 5, each
        // mapped to its own drawable. For example, 3.5 loads rating_35 and 4 loads rating_40. A
        // value that matches none of these, such as 0.5, leaves the image that was shown before.
        double rounded = this.store.getRoundedRating();
        if(rounded == 0) {
            Glide.with(getContext())
                    .load(R.drawable.rating_none)
                    .into(ratingImage);
        } else if(rounded == 1) {
            Glide.with(getContext())
                    .load(R.drawable.rating_10)
                    .into(ratingImage);
        } else if(rounded == 1.5) {
            Glide.with(getContext())
                    .load(R.drawable.rating_15)
                    .into(ratingImage);
        } else if(rounded == 2) {
            Glide.with(getContext())
                    .load(R.drawable.rating_20)
                    .into(ratingImage);
        } else if(rounded == 2.5) {
            Glide.with(getContext())
                    .load(R.drawable.rating_25)
                    .into(ratingImage);
        } else if(rounded == 3) {
            Glide.with(getContext())
                    .load(R.drawable.rating_30)
                    .into(ratingImage);
        } else if(rounded == 3.5) {
            Glide.with(getContext())
                    .load(R.drawable.rating_35)
                    .into(ratingImage);
        } else if(rounded == 4) {
            Glide.with(getContext())
                    .load(R.drawable.rating_40)
                    .into(ratingImage);
        } else if(rounded == 4.5) {
            Glide.with(getContext())
                    .load(R.drawable.rating_45)
                    .into(ratingImage);
        } else if(rounded == 5) {
            Glide.with(getContext())
                    .load(R.drawable.rating_50)
                    .into(ratingImage);
        }

        try {
            // The rating click listener (code 13) is attached only on the first call, guarded by
            // ratingClickBound.
            if(!ratingClickBound) {
                ratingClickBound = true;
                this.ratingImage.setOnClickListener(new StoreInfoClickListener(this, 13));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }


    /**
     * Zeigt die Daten des Geschäfts an.
     * @param store2show  - das zu zeigende Geschäft
     * @param updateComments  - ob die Kommentarliste neu gesetzt werden soll
     */
    public void bindStore(Store store2show, boolean updateComments) {

        // Requires that onCreateView has run, since commentListFragment and every view field are
        // used below without null checks.
        this.store = store2show;

        // Clears the comment list's entries and points the list at the new store before
        // anything is redrawn.
        this.commentListFragment.commentListLayout.removeAllViews();
        // The child list's subject is set to the new store.
        this.commentListFragment.subject = store2show;

        String storeName = this.store.getName();


        // store name
        // check if store name fits into the header space
        if(nameWidth == null || nameWidth == 0) {
            nameWidth = this.storeNameLong.getWidth();
            if(nameWidth == null || nameWidth == 0) {
                nameWidth = this.storeNameContainer.getWidth();
            }
        }
        if(nameWidth != null && nameWidth != 0){
            // Measures the name with the regular font at the long view's text size. If the text is
            // narrower than the available width, e.g. 420 px against 600 px, the short name is
            // shown with the full address beneath it. Otherwise only the long name is shown.
            // INVISIBLE is used so the hidden views keep their space.
            Paint paint = new Paint();
            Rect bounds = new Rect();
            paint.setTypeface(FontCache.loadFont(this.getActivity().getApplicationContext(), "regular"));
            paint.setTextSize(this.storeNameLong.getTextSize());
            paint.getTextBounds(storeName,0, storeName.length(), bounds);
            if(bounds.width() < nameWidth) {
                this.storeNameShort.setText(storeName);
                this.storeNameShort.setVisibility(View.VISIBLE);
                this.shortDescriptionText.setText(store.getFullAddress());
                this.shortDescriptionText.setVisibility(View.VISIBLE);
                this.storeNameLong.setVisibility(View.INVISIBLE);
            } else {
                this.storeNameLong.setText(storeName);
                this.storeNameLong.setVisibility(View.VISIBLE);
                this.storeNameShort.setVisibility(View.INVISIBLE);
                this.shortDescriptionText.setVisibility(View.INVISIBLE);
            }
        } else {
            this.storeNameLong.setText(storeName);
            this.storeNameLong.setVisibility(View.VISIBLE);
            this.storeNameShort.setVisibility(View.INVISIBLE);
            this.shortDescriptionText.setVisibility(View.INVISIBLE);
        }


        // address
        this.addressText.setText(this.store.getAddress() + '\n' + AppUtils.getInstance().countryPrefix(this.store.getCountry())+ this.store.getZipcode() + " " + this.store.getCity());

        // A non-empty phone number is formatted for the device locale's country and made clickable
        // in the primary color; an empty or null one shows not_known in light gray and cannot be
        // clicked.
        if(this.store.getPhone() != null && this.store.getPhone().length() != 0) {
            this.phoneText.setText(PhoneNumberUtils.formatNumber(this.store.getPhone(), Locale.getDefault().getCountry()));
            this.phoneText.setClickable(true);
            this.phoneText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        } else {
            this.phoneText.setText(R.string.not_known);
            this.phoneText.setClickable(false);
            this.phoneText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGray));
        }

        // The website follows the same rule as the phone number, using the display form of the
        // address as its text.
        if(this.store.getWebsiteDisplay() != null && this.store.getWebsiteDisplay().length() != 0) {
            this.webText.setText(this.store.getWebsiteDisplay());
            this.webText.setClickable(true);
            this.webText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        } else {
            this.webText.setText(R.string.not_known);
            this.webText.setClickable(false);
            this.webText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGray));
        }

        // opening hours
        try {
            // toDisplayStrings yields the days text at index 0 and the times text at index 1. A
            // null result, or any exception thrown while reading the opening hours, switches to
            // the single unavailable text instead.
            String[] open = this.store.getOpeningHours().toDisplayStrings();
            if(open != null) {
                this.openingHoursDaysText.setText(open[0]);
                this.openingHoursTimesText.setText(open[1]);

                this.openingHoursUnavailableText.setVisibility(View.GONE);
                this.openingHoursDaysText.setVisibility(View.VISIBLE);
                this.openingHoursTimesText.setVisibility(View.VISIBLE);

            } else {
                // Course-only stores (a sewing course but no machine, haberdashery or fabric) get
                // their own message in place of not known.
                if(this.store.hasSewingCourse() && !this.store.hasSewingMachine() && !this.store.hasHaberdashery() && !this.store.hasFabric()) {
                    this.openingHoursUnavailableText.setText(R.string.opening_hours_course_only);
                } else {
                    this.openingHoursUnavailableText.setText(R.string.not_known);
                }

                this.openingHoursUnavailableText.setVisibility(View.VISIBLE);
                this.openingHoursDaysText.setVisibility(View.GONE);
                this.openingHoursTimesText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Mirrors the null branch above so that a failure shows the same message as missing
            // opening hours.
            if(this.store.hasSewingCourse() && !this.store.hasSewingMachine() && !this.store.hasHaberdashery() && !this.store.hasFabric()) {
                this.openingHoursUnavailableText.setText(R.string.opening_hours_course_only);
            } else {
                this.openingHoursUnavailableText.setText(R.string.not_known);
            }
            this.openingHoursUnavailableText.setVisibility(View.VISIBLE);
            this.openingHoursDaysText.setVisibility(View.GONE);
            this.openingHoursTimesText.setVisibility(View.GONE);
        }

        // comments and rating
        updateCommentCount();

        updateRatingIcon();

        // favorite
        if(this.store.isFavorite()) {
            Glide.with(getContext())
                    .load(R.drawable.heart)
                    .into(heartImage);
            heartWordText.setText(R.string.remove_from_favorites);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.heart_disabled)
                    .into(heartImage);
            heartWordText.setText(R.string.add_to_favorites);
        }
        heartImage.setOnClickListener(new HeartClickListener(this));

        // feature fabric
        if(this.store.hasFabric()) {
            Glide.with(getContext())
                    .load(R.drawable.icon_fabrics)
                    .into(fabricImage);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.icon_fabrics_disabled)
                    .into(fabricImage);
        }

        // feature haberdashery
        if(this.store.hasHaberdashery()) {
            Glide.with(getContext())
                    .load(R.drawable.icon_haberdashery)
                    .into(haberdasheryImage);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.icon_haberdashery_disabled)
                    .into(haberdasheryImage);
        }

        // feature sewingMachine
        if(this.store.hasSewingMachine()) {
            Glide.with(getContext())
                    .load(R.drawable.icon_sewing_machine)
                    .into(sewingMachineImage);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.icon_sewing_machine_disabled)
                    .into(sewingMachineImage);
        }

        // feature sewingcourse
        if(this.store.hasSewingCourse()) {
            Glide.with(getContext())
                    .load(R.drawable.icon_course)
                    .into(courseImage);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.icon_course_disabled)
                    .into(courseImage);
        }

        // scroll to top
        this.detailsScrollView.fullScroll(View.FOCUS_UP);

        // When updateComments is false, the list views removed at the start of this method are not
        // refilled here.
        if(updateComments) {
            this.refreshComments();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // do nothing
    }


    @Override
    public void onDone() {
        // Recounts the comments of the bound store when the comment callback reports it is done.
        updateCommentCount();
    }
}
