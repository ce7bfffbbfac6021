/*
 * Shows a list of markets taken from the synced market groups in SyncManager and a sliding panel
 * that switches between a button bar and a market info fragment. onCreate reads the intent extras
 * into highlightedMarkets, filterGroup and the header title, then calls filterMarkets to fill the
 * shared markets list before the adapter is built from it. onStart handles the scrollToMarket and
 * openMarket extras and removes both afterwards so they are not applied again. The filter and
 * notify dialogs read and show stored preferences; if no home location is stored, they first
 * launch ChooseLocationActivity and are reopened from onActivityResult. The comment and filter
 * callbacks pass updates on to the info fragment.
 */
package de.quasania.quasania.marketfinder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.quasania.quasania.R;
import de.quasania.quasania.locationchooser.ChooseLocationActivity;

import base.ActivityHost;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;

import app.comments.CommentStatusCallback;
import app.comments.DialogShowListener;
import app.comments.StoreFilterListener;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.ui.widgets.ButtonClickListener;
import app.ui.widgets.ChatItemClickListener;
import app.ui.widgets.FilterDialogShowListener;
import app.ui.widgets.MultiTypeListAdapter;
import app.ui.widgets.SwitchCheckListener;
import app.ui.widgets.ToggleGroupListener;

import listeners.ActivityItemClickListener;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

import app.account2.SyncSession;

import listeners.CheckedChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Activity behind the market list screen; it also serves as the comment-status and store-filter
 * callback for the info fragment.
 */
public class MarketFinderActivity extends ActivityHost implements PreloadDefaults, CommentStatusCallback, StoreFilterListener {


    public static final int DEFAULT_VALUE = 0;
    /**
     * The markets to be displayed in the list.
     */
    public ArrayList<Market> markets;
    /**
     * Entries have the form groupId#marketId and come from the highlightMarkets extra split on
     * ';'. The field stays null when the extra is absent. Highlighted markets skip the date and
     * distance checks in filterMarkets and only the group check applies to them.
     */
    public ArrayList<String> highlightedMarkets;
    /**
     * Built in onCreate from the markets list after filterMarkets has filled it; onResume calls
     * notifyDataSetChanged on it.
     */
    public MultiTypeListAdapter adapter;

    public TextView header;

    public SlidingUpPanelLayout slidingLayout;
    public ListView marketListView;
    public RelativeLayout buttonBar;
    /**
     * Both heights are 117 dp converted to pixels; setMarketInfoMode applies one or the other to
     * the panel.
     */
    public final int collapsedPanelHeight = AppUtils.getInstance().dpToPx(117);
    public final int expandedPanelHeight = AppUtils.getInstance().dpToPx(117);

    /**
     * Looked up by id in onCreate; setMarketInfoMode toggles its contentLayout, and the callbacks
     * at the end of the class refresh it.
     */
    public MarketInfoFragment marketInfoFragment;
    /**
     * Null means no group restriction. An extra value of -1 is turned back into null.
     */
    public Integer filterGroup = null;

    public boolean scrollPending = true;
    public boolean openPending = true;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The whole setup sits in one try block. Any exception, such as a missing view or
        // fragment, is logged and the activity is finished, so a half-built screen is never left
        // open.
        try {
            super.onCreate(savedInstanceState);
            // A failure to initialise the login session is ignored here and again in onResume.
            try {
                SyncSession.getLoginSession().initContext(getApplicationContext());
            } catch (final Exception ex) {
            }

            setContentView(R.layout.activity_market_finder);

            AppUtils.getInstance().showAd(this, ((RelativeLayout) findViewById(R.id.marketfinder_ad)), getString(R.string.ad_admob_market_finder_activity), null);

            buttonBar = (RelativeLayout) findViewById(R.id.marketfinder_slider_buttonbar);
            header = (TextView) findViewById(R.id.marketfinder_header);

            marketInfoFragment = (MarketInfoFragment) getSupportFragmentManager().findFragmentById(R.id.marketfinder_fm_marketinfo);
            // The info content starts hidden, matching the button-bar state that
            // setMarketInfoMode(false) produces.
            marketInfoFragment.contentLayout.setVisibility(View.INVISIBLE);

            slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.marketfinder_sliding_layout);
            // Dragging is disabled until market info mode turns touch on.
            slidingLayout.setTouchEnabled(false);

            slidingLayout.setDragView(R.id.marketfinder_marketinfo_slider_drag_area);

            marketListView = (ListView) findViewById(R.id.marketfinder_markets_list);
            markets = new ArrayList<Market>();

            highlightedMarkets = null;
            // For example, "3#17;4#2" becomes the entries "3#17" and "4#2", which filterMarkets
            // compares against section id plus '#' plus market id.
            if (getIntent() != null && getIntent().hasExtra("highlightMarkets")) {
                highlightedMarkets = new ArrayList<String>(Arrays.asList(getIntent().getStringExtra("highlightMarkets").split(";")));
            }

            if (getIntent() != null && getIntent().hasExtra("filterGroup")) {
                try {
                    // getIntExtra falls back to -1, which counts as "no filter": an extra of 5
                    // keeps filterGroup at 5, and an extra of -1 sets it to null.
                    filterGroup = Integer.valueOf(getIntent().getIntExtra("filterGroup", -1));
                    if (-1 == filterGroup) {
                        filterGroup = null;
                    }
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }

            // Only a non-empty title replaces the header text; otherwise the header keeps its
            // layout text.
            if (getIntent() != null && getIntent().hasExtra("overrideTitle") && !TextUtils.isEmpty(getIntent().getStringExtra("overrideTitle"))) {
                // override title
                header.setText(getIntent().getStringExtra("overrideTitle"));
            }

            // Must run after markets, highlightedMarkets and filterGroup are set and after
            // setContentView, because it reads all three and toggles the empty-list view.
            filterMarkets();

            adapter = new MultiTypeListAdapter(this, this, markets, 1);
            marketListView.setAdapter(adapter);
            // Item clicks go to ActivityItemClickListener with mode 2 and this activity.
            marketListView.setOnItemClickListener(new ActivityItemClickListener(2, MarketFinderActivity.this));


            // The integer passed to ButtonClickListener selects which action runs for each clicked
            // view.
            findViewById(R.id.marketfinder_upper_layout).setOnClickListener(new ButtonClickListener(this, 0));

            Glide.with(this).load(R.drawable.market_finder_menu_bell).into((ImageView) findViewById(R.id.marketfinder_slider_buttonbar_button_slot_3_img));
            Glide.with(this).load(R.drawable.storefinder_menu_filter).into((ImageView) findViewById(R.id.marketfinder_slider_buttonbar_button_slot_1_img));
            Glide.with(this).load(R.drawable.storefinder_menu_favlist).into((ImageView) findViewById(R.id.marketfinder_slider_buttonbar_button_slot_big_img));

            // Indices 1, 2 and 3 belong to the bell, filter and list buttons of the bar.
            findViewById(R.id.marketfinder_slider_buttonbar_button_slot_3_img).setOnClickListener(new ButtonClickListener(this, 1));
            findViewById(R.id.marketfinder_slider_buttonbar_button_slot_1_img).setOnClickListener(new ButtonClickListener(this, 2));
            findViewById(R.id.marketfinder_slider_buttonbar_button_slot_big_img).setOnClickListener(new ButtonClickListener(this, 3));


        } catch (final Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            this.finish();
        }

    }

    @Override
    public final void onResume()
    {
        super.onResume();
        try {
            SyncSession.getLoginSession().initContext(getApplicationContext());
        } catch (final Exception ex) {
        }
        try {
            // Registers this activity as the current one in AppUtils; a failure is only logged.
            AppUtils.getInstance().setActivity(this);
        } catch (final Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        try {
            // The screen closes when an update is required or the sync is overdue. Only
            // IllegalArgumentException is caught here.
            if (SyncManager.getInstance().isUpdateRequired() || SyncManager.getInstance().isAppSyncOverdue()) {
                finish();
            }
        } catch (final IllegalArgumentException ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        // Redraws the list so any changes made while the activity was paused are shown.
        adapter.notifyDataSetChanged();

    }

    @Override
    public final void onBackPressed()
    {

        // Back works in steps: a panel that is not collapsed is collapsed first; in info mode,
        // where the button bar is hidden, back leaves info mode; only then does the activity go
        // back.
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (buttonBar.getVisibility() == View.INVISIBLE) {
            setMarketInfoMode(false);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public final void onStart()
    {
        super.onStart();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        try {
            if (markets != null) {
                // The extra has the form "section#market", and both parts are parsed as integers.
                // For example, "3#17" looks up section key 3 and then market key 17 in it and
                // selects that market's adapter position. Parse or lookup failures are logged, and
                // the extra is removed either way so the scroll happens once.
                if (getIntent() != null && getIntent().hasExtra("scrollToMarket")) {
                    try {
                        marketListView.setSelection(
                            adapter.getPosition((Market) (
                                (MarketGroup) SyncManager.getInstance().getSections().get(
                                    Integer.valueOf(getIntent().getStringExtra("scrollToMarket").split("#")[0])
                                )).getMarkets().get(Integer.valueOf(getIntent().getStringExtra("scrollToMarket").split("#")[1]))
                        ));
                    } catch (final Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                    getIntent().removeExtra("scrollToMarket");
                }

                // Both extras must be present. Sections, group key and market key are all checked
                // before the casts, so unknown ids are skipped without error. Afterwards only
                // openMarket is removed.
                if (getIntent() != null && getIntent().hasExtra("openMarket") && getIntent().hasExtra("openMarketGroup")) {
                    if (SyncManager.getInstance().getSections() != null
                        && SyncManager.getInstance().getSections().containsKey(getIntent().getIntExtra("openMarketGroup", -1))
                        && ((MarketGroup) SyncManager.getInstance().getSections().get(getIntent().getIntExtra("openMarketGroup", -1))).getMarkets().containsKey(getIntent().getIntExtra("openMarket", -1))) {
                        final Market market = (Market) ((MarketGroup) SyncManager.getInstance().getSections().get(
                            getIntent().getIntExtra("openMarketGroup", -1)
                        )).getMarkets().get(getIntent().getIntExtra("openMarket", -1));

                        if (market != null) {
                            // The market is bound before info mode is shown, and then the panel is
                            // expanded; a failed expand is only logged.
                            marketInfoFragment.bindMarket(market);
                            setMarketInfoMode(true);
                            try {
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            } catch (final Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                    getIntent().removeExtra("openMarket");
                }
            }
        } catch (final Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Switches between the button bar and the market info view.
     */
    public final void setMarketInfoMode(final boolean inMarketInfoMode)
    {
        // Info mode hides the button bar, shows the fragment content and enables dragging; the
        // other branch reverses all four settings.
        if (inMarketInfoMode) {
            buttonBar.setVisibility(View.INVISIBLE);
            marketInfoFragment.contentLayout.setVisibility(View.VISIBLE);
            slidingLayout.setPanelHeight(expandedPanelHeight);
            slidingLayout.setTouchEnabled(true);
        } else {
            buttonBar.setVisibility(View.VISIBLE);
            marketInfoFragment.contentLayout.setVisibility(View.INVISIBLE);
            slidingLayout.setPanelHeight(collapsedPanelHeight);
            slidingLayout.setTouchEnabled(false);
        }
    }

    /**
     * Displays the market filter dialog, or asks for the home location first if none is stored.
     */
    public final void showDistanceFilterDialog()
    {
        // The home location counts as unset only when both latitude and longitude are stored as
        // 0.0. Request code 4 makes onActivityResult reopen this dialog after a location has been
        // chosen.
        if (SyncManager.getInstance().getFloatPref("us_userHomeLat", 0.0F) == 0.0F
            && SyncManager.getInstance().getFloatPref("us_userHomeLng", 0.0F) == 0.0F) {
            final Intent intent = new Intent(MarketFinderActivity.this, ChooseLocationActivity.class);
            intent.putExtra("whatIsRequested", "home");
            startActivityForResult(intent, 4);
        } else {

            final LayoutInflater inflater = getLayoutInflater();
            final View dialogContainer = inflater.inflate(R.layout.activity_market_finder_filter_dialog, null);

            final CheckBox distanceCheckbox = (CheckBox) dialogContainer.findViewById(R.id.market_finder_filter_distance_checkbox);
            final CheckBox daysCheckbox = (CheckBox) dialogContainer.findViewById(R.id.market_finder_filter_days_checkbox);
            final TextView distanceInfo = (TextView) dialogContainer.findViewById(R.id.market_finder_filter_distance_info);
            final EditText daysInput = (EditText) dialogContainer.findViewById(R.id.market_finder_filter_days_input);
            final SeekBar distanceSeekBar = (SeekBar) dialogContainer.findViewById(R.id.market_finder_filter_distance_seekbar);

            // The seek bar starts disabled and is enabled again below only if the distance filter
            // preference is on.
            distanceSeekBar.setEnabled(false);
            distanceSeekBar.setOnSeekBarChangeListener(new ChatItemClickListener(this, distanceInfo, 1));

            // The stored distance defaults to 25, and the stored day count read below defaults to
            // 30.
            distanceInfo.setText(String.format(getString(R.string.market_filter_info_distance), SyncManager.getInstance().getIntPref(25, "us_fabricsMarketDistanceFilterValue")));

            // Progress holds the distance minus one, so a stored 25 sets progress 24.
            distanceSeekBar.setProgress(SyncManager.getInstance().getIntPref(25, "us_fabricsMarketDistanceFilterValue") - 1);

            // Mode 1 links the distance checkbox to the seek bar, and mode 2 links the days
            // checkbox to the day input.
            distanceCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(1, distanceSeekBar));
            daysCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(2, daysInput));

            daysInput.setText(String.valueOf(SyncManager.getInstance().getIntPref(30, "us_fabricsMarketDaysFilterValue")));

            if (SyncManager.getInstance().getBooleanPref("us_fabricsMarketDistanceFilter", false)) {
                distanceCheckbox.setChecked(true);
                distanceSeekBar.setEnabled(true);
            } else {
                distanceCheckbox.setChecked(false);
                distanceSeekBar.setEnabled(false);
            }

            if (SyncManager.getInstance().getBooleanPref("us_fabricsMarketDaysFilter", false)) {
                daysInput.setEnabled(true);
                daysCheckbox.setChecked(true);
            } else {
                daysInput.setEnabled(false);
                daysCheckbox.setChecked(false);
            }

            // Both buttons get null listeners here; DialogShowListener receives the dialog, the
            // widgets and this activity when the dialog is shown.
            final AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setView(dialogContainer);
            builder.setTitle(null);
            // Not cancelable, so the dialog can only be closed through its buttons.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel_button, null);
            builder.setPositiveButton(R.string.ok_button, null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogShowListener(daysCheckbox, distanceCheckbox, daysInput, distanceSeekBar, dialog, MarketFinderActivity.this));
            dialog.show();
        }

    }

    /**
     * Displays the market notification dialog, or asks for the home location first if none is stored.
     */
    public final void showNotifyDialog()
    {
        // Same home location check as the filter dialog, but with request code 5 so that the
        // notify dialog is the one reopened.
        if (SyncManager.getInstance().getFloatPref("us_userHomeLat", 0.0F) == 0.0F
            && SyncManager.getInstance().getFloatPref("us_userHomeLng", 0.0F) == 0.0F) {
            final Intent intent = new Intent(MarketFinderActivity.this, ChooseLocationActivity.class);
            intent.putExtra("whatIsRequested", "home");
            startActivityForResult(intent, 5);
        } else {

            final LayoutInflater inflater = getLayoutInflater();
            final View dialogContainer = inflater.inflate(R.layout.activity_market_finder_notify_dialog, null);

            final CheckBox parentCheckbox = (CheckBox) dialogContainer.findViewById(R.id.market_finder_notify_checkbox_enable_notify);
            final CheckBox distanceCheckbox = (CheckBox) dialogContainer.findViewById(R.id.market_finder_notify_distance_checkbox);
            final CheckBox daysCheckbox = (CheckBox) dialogContainer.findViewById(R.id.market_finder_notify_days_checkbox);
            final TextView distanceInfo = (TextView) dialogContainer.findViewById(R.id.market_finder_notify_distance_info);
            final EditText daysInput = (EditText) dialogContainer.findViewById(R.id.market_finder_notify_days_input);
            final SeekBar distanceSeekBar = (SeekBar) dialogContainer.findViewById(R.id.market_finder_notify_distance_seekbar);

            distanceSeekBar.setEnabled(false);

            // The child checkboxes below are checked before their own listeners are attached, so
            // restoring stored values does not fire SwitchCheckListener.
            parentCheckbox.setOnCheckedChangeListener(new ToggleGroupListener(distanceCheckbox, daysCheckbox, daysInput, distanceSeekBar));
            // A stored notify choice is shown only when isFtsEnabled2 is true; otherwise the box
            // starts unchecked.
            distanceCheckbox.setChecked(SyncManager.getInstance().isFtsEnabled2() ? SyncManager.getInstance().getBooleanPref("us_fabricsMarketDistanceNotify", false) : false);
            distanceCheckbox.setOnCheckedChangeListener(new SwitchCheckListener(this, distanceCheckbox, distanceSeekBar, 0));
            daysCheckbox.setChecked(SyncManager.getInstance().isFtsEnabled2() ? SyncManager.getInstance().getBooleanPref("us_fabricsMarketDaysNotify", false) : false);
            daysCheckbox.setOnCheckedChangeListener(new SwitchCheckListener(this, daysCheckbox, daysInput, 1));
            distanceSeekBar.setOnSeekBarChangeListener(new ChatItemClickListener(this, distanceInfo, 0));

            // The parent is checked after its listener is attached, so this call can fire
            // ToggleGroupListener; the block below then sets the enabled states from the stored
            // preferences in every case.
            parentCheckbox.setChecked(SyncManager.getInstance().getBooleanPref("us_fabricsMarketNotifyEnable", false));

            distanceInfo.setText(String.format(getString(R.string.market_filter_info_distance), SyncManager.getInstance().getIntPref(25, "us_fabricsMarketDistanceNotifyValue")));

            distanceSeekBar.setProgress(SyncManager.getInstance().getIntPref(25, "us_fabricsMarketDistanceNotifyValue") - 1);

            daysInput.setText(String.valueOf(SyncManager.getInstance().getIntPref(30, "us_fabricsMarketDaysNotifyValue")));

            // With notifications on, each child input is enabled only if its checkbox is checked;
            // with notifications off, all four child widgets are disabled.
            if (SyncManager.getInstance().getBooleanPref("us_fabricsMarketNotifyEnable", false)) {
                distanceCheckbox.setEnabled(true);
                daysCheckbox.setEnabled(true);
                if (daysCheckbox.isChecked()) {
                    daysInput.setEnabled(true);
                } else {
                    daysInput.setEnabled(false);
                }
                if (distanceCheckbox.isChecked()) {
                    distanceSeekBar.setEnabled(true);
                } else {
                    distanceSeekBar.setEnabled(false);
                }
            } else {
                distanceCheckbox.setEnabled(false);
                daysCheckbox.setEnabled(false);
                distanceSeekBar.setEnabled(false);
                daysInput.setEnabled(false);
            }

            final AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setView(dialogContainer);
            builder.setTitle(null);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel_button, null);
            builder.setPositiveButton(R.string.ok_button, null);
            final AlertDialog dialog = builder.create();
            // Unlike the filter dialog, this show listener also receives the parent checkbox.
            dialog.setOnShowListener(new FilterDialogShowListener(parentCheckbox, daysCheckbox, distanceCheckbox, daysInput, distanceSeekBar, dialog, MarketFinderActivity.this));
            dialog.show();
        }

    }


    /**
     * run through sections to get markets to display in the list
     */
    public final void filterMarkets()
    {
        // The list is rebuilt from scratch on each call. Highlighted markets only need to match
        // filterGroup. Other markets must fall on today or later, lie within the day limit and
        // distance limit when those filters are on, and match filterGroup. The result is then
        // sorted.
        markets.clear();
        for (final MarketGroup section : (Collection<MarketGroup>) SyncManager.getInstance().getSections().values()) {
            for (final Market market : (Collection<Market>) section.getMarkets().values()) {
                // The key is built from the section's group id, not the market's own group id.
                if (highlightedMarkets != null && highlightedMarkets.contains(section.getGroupId() + "#" + market.getMarketId())) {
                    if (filterGroup == null || filterGroup.equals(market.getGroupId())) {
                        markets.add(market);
                    }
                } else {
                    // Days from today, formatted with apiDateFormat, to the market's date. A
                    // negative result means the market is already over, and it is dropped. For
                    // example, with the days filter on at 30, a market 31 days ahead is skipped
                    // and one 3 days ahead is kept.
                    final long daysUntilMarket = AppUtils.getInstance().daysBetween(AppUtils.getInstance().apiDateFormat.format(new Date()), String.valueOf(market.getDateAsInt()));
                    if (daysUntilMarket >= 0) {

                        if (SyncManager.getInstance().getBooleanPref("us_fabricsMarketDaysFilter", false)
                            && daysUntilMarket > SyncManager.getInstance().getIntPref(30, "us_fabricsMarketDaysFilterValue")) {
                            continue;
                        }
                        // The distance check runs only when the filter is on and both home
                        // coordinates are non-zero. For example, a market 30 km away with a limit
                        // of 25 is skipped.
                        if (SyncManager.getInstance().getBooleanPref("us_fabricsMarketDistanceFilter", false)
                            && SyncManager.getInstance().getFloatPref("us_userHomeLat", 0.0F) != 0.0F
                            && SyncManager.getInstance().getFloatPref("us_userHomeLng", 0.0F) != 0.0F && AppUtils.getInstance().distanceKm(
                            market.getPosition(),
                            new LatLng(Float.valueOf(SyncManager.getInstance().getFloatPref("us_userHomeLat", 0.0F)), Float.valueOf(SyncManager.getInstance().getFloatPref("us_userHomeLng", 0.0F)))
                        ) > SyncManager.getInstance().getIntPref(25, "us_fabricsMarketDistanceFilterValue")) {
                            continue;
                        }
                        if (filterGroup == null || filterGroup.equals(market.getGroupId())) {
                            markets.add(market);
                        }
                    }
                }
            }
        }
        // The order comes from Market's natural ordering.
        Collections.sort(markets);

        // The empty-state view is shown only when no market passed the filters.
        if (0 == markets.size()) {
            findViewById(R.id.marketfinder_no_items_to_show).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.marketfinder_no_items_to_show).setVisibility(View.GONE);
        }
    }

    /**
     * Result returned on close of ChooseLocationActivity.
     *
     * Request codes:
     * 4- user home position from market-finder (distance filter)
     * 5- user home position from market-finder (notification)
     */
    @Override
    public final void onActivityResult(int requestCode, int returnCode, Intent resultIntent)
    {
        super.onActivityResult(requestCode, returnCode, resultIntent);
        // The matching dialog is reopened only when the location chooser returns RESULT_OK;
        // cancelling leaves the screen as it was.
        if (requestCode == 4) {
            if (returnCode == RESULT_OK) {
                showDistanceFilterDialog();
            }
        } else if (requestCode == 5) {
            if (returnCode == RESULT_OK) {
                showNotifyDialog();
            }
        }
    }

    @Override
    public final void onRefresh()
    {
    }

    @Override
    public final void onFilterChanged()
    {
        // The rating icon in the info fragment is refreshed when the filter callback fires.
        marketInfoFragment.updateRatingIcon();
    }

    @Override
    public final void onStatus(final int status)
    {
    }

    @Override
    public final void onDone()
    {
        // Updates the comment count shown in the info fragment once the comment callback reports
        // completion.
        marketInfoFragment.updateCommentCount();
    }
}
