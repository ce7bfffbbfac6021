/*
 * Lists public sewing diary items in a paged RecyclerView that can be sorted four ways and
 * narrowed by designer, pattern name and eight piece-type filters. onCreateView builds the views
 * and records each filter type's view, on/off state and icons in maps keyed 1 to 8. It then
 * attaches listeners and starts the first load through setSortMode. setSortMode clears the list,
 * cancels any running fetch, releases loadingGuard and calls loadItems. loadItems turns the search
 * fields and switched-on filters into a FetchDiaryItemsTask run on the thread pool. Both read the
 * search fields and the adapter, so onCreateView must have run first.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.InputTextWatcher;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import adapters.ChatAndDiaryAdapter;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.NoteImageClickListener;
import de.quasania.quasania.views.FontedAutoCompleteTextView;
import de.quasania.quasania.views.PreCachingLinearLayoutManager;
import listeners.ActivityItemClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FilterableSpinnerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PublicSewingDiaryFragment extends Fragment implements PreloadDefaults {
    /**
     * Same value as the "new" sort mode, which the constructor also falls back to when given null.
     */
    public static final int DEFAULT_SORT_MODE = 0;

    // items displayed in the recycler view
    public ArrayList<PublicSewingDiaryItem> sewingItems = new ArrayList<PublicSewingDiaryItem>();
    public ChatAndDiaryAdapter adapter;

    public boolean tempFlag = false;
    public int pageOffset = 0;
    /**
     * loadItems does nothing while this is false. setSortMode sets it back to true together with a
     * pageOffset of 0, so each new sort or search starts from the first page.
     */
    public boolean hasMorePages = true;
    public int sortMode = 0;   // 0 is new, 1 is random, 2 is followed users, 3 is popular
    public volatile Long lastItemId = null;
    public boolean statusFlag = false;
    // when the list was last reloaded, in milliseconds since the epoch
    public long lastRefreshTime = 0;
    /**
     * Request code that onActivityResult must see before it accepts changed diary items back from
     * a started activity.
     */
    public final int editRequestCode = 463;

    // parameter when filtering by designer or sewing pattern
    public String initialPattern = null;
    public String initialDesigner = null;
    /**
     * Raw collection passed to the four-argument constructor; it stays null when the no-argument
     * constructor is used.
     */
    public Collection preselectedItems;
    /**
     * Set by loadItems before launching a fetch so only one runs at a time. Within this class only
     * setSortMode clears it again.
     */
    public final AtomicBoolean loadingGuard = new AtomicBoolean(false);
    /**
     * The running fetch, which setSortMode cancels so that its stale page never lands.
     */
    public FetchDiaryItemsTask fetchTask;
    /**
     * Kept so that a toast still showing from an earlier sort change can be cancelled before the
     * next one appears.
     */
    public Toast sortToast = null;
    /**
     * Sort modes whose toast was already shown. It is never cleared here, so each mode shows its
     * toast at most once per fragment instance.
     */
    public final HashSet shownSortToasts = new HashSet<Integer>();
    /**
     * Keys are adapter positions that refreshChangedItems passes to notifyItemChanged, and the
     * Boolean values are not read here. A concurrent map can be iterated while another thread
     * writes to it without a ConcurrentModificationException.
     */
    public final ConcurrentHashMap changedItemIds = new ConcurrentHashMap<Integer,Boolean>();
    /**
     * Marks a refreshChangedItems pass in progress; a call that arrives meanwhile returns without
     * notifying.
     */
    public final AtomicBoolean refreshGuard = new AtomicBoolean(false);
    // UX elements
    public FontedAutoCompleteTextView designerSearchField;
    public EditText patternSearchField;
    public ImageView communitySortView;
    public ImageView randomSortView;
    public ImageView followedUsersSortView;
    public ImageView popularSortView;
    public LinearLayout searchArea;
    // status views (when no items are loaded)
    public TextView noItemsFoundView;
    public TextView noItemsStatusView;
    /**
     * These four maps share the keys 1 to 8 set up in onCreateView, one per piece-type filter.
     * loadItems sends the keys whose state is true as categories.
     */
    public HashMap<Integer, ImageView> filterViewsByType;
    public HashMap<Integer, Boolean> filterStatesByType;
    public HashMap<Integer, Integer> filterIconsByType;
    public HashMap<Integer, Integer> filterGrayedIconsByType;

    public PublicSewingDiaryFragment() {
    }

    /** The shown items, for the list adapter. */
    public static ArrayList getSewingItems(PublicSewingDiaryFragment fragment) {
        return fragment.sewingItems;
    }

    /** Identifiers of the projects to highlight, or null, for the list adapter. */
    public static Collection getPreselectedItems(PublicSewingDiaryFragment fragment) {
        return fragment.preselectedItems;
    }

    /**
     * Notifies the adapter for every position key in changedItemIds. The keys are not removed, so
     * a later call notifies the same positions again. If a notification throws, the guard is reset
     * before logging so that later calls are not locked out.
     */
    public static void refreshChangedItems(PublicSewingDiaryFragment thisFragment) {
        try {
            if (!thisFragment.refreshGuard.get()) {
                thisFragment.refreshGuard.set(true);
                // notify the adapter about the changed items stored in "changedItemIds"
                Iterator<Integer> changedItemsIdsIterator = thisFragment.changedItemIds.keySet().iterator();
                while (changedItemsIdsIterator.hasNext()) {
                    Integer changedItemId = changedItemsIdsIterator.next();

                    thisFragment.adapter.notifyItemChanged(changedItemId);
                }
                thisFragment.refreshGuard.set(false);
            }
        } catch (Exception e) {
            thisFragment.refreshGuard.set(false);
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {

        // resultCode -1 is Activity.RESULT_OK. Any other code, a null intent or a missing
        // changedItems extra goes to the superclass instead.
        if (requestCode == editRequestCode && resultCode == -1 && data != null && data.hasExtra("changedItems")) {
            Bundle changedItems = data.getExtras();

            List<PublicSewingDiaryItem> diaryItems = (List<PublicSewingDiaryItem>) changedItems.get("changedItems");
            // Each returned item replaces every shown entry with the same diary id and refreshes
            // only that row. Returned items with no match in the list are not added.
            for (PublicSewingDiaryItem diaryItem : diaryItems) {
                for (int j = 0; j < sewingItems.size(); j++) {
                    if (((PublicSewingDiaryItem) sewingItems.get(j)).getDiaryId() == diaryItem.getDiaryId()) {
                        sewingItems.set(j, diaryItem);
                        adapter.notifyItemChanged(j);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the whole screen and ends by starting the first load, so the list reflects sortMode
     * and any initial search terms given to the constructor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_public_sewing_diary, container, false);

        // Banner Ad
        RelativeLayout sewingDiaryAdLayout = rootView.findViewById(R.id.public_sewing_diaries_ad);
        AppUtils.getInstance().showAd(getActivity(),
                sewingDiaryAdLayout,
                getString(R.string.ad_admob_swipable_diary_item_activity),
                null);


        // SORTING
        communitySortView = rootView.findViewById(R.id.public_sewing_diaries_sort_community);
        int communitySortIconId;
        // Each sort icon gets its active image only for the mode in sortMode, so when sortMode is
        // 0 to 3 exactly one of the four is highlighted.
        if(sortMode == 0) {
            communitySortIconId = R.drawable.public_sewing_item_published_yes;
        } else {
            communitySortIconId = R.drawable.public_sewing_item_published_no;
        }
        Glide.with(this)
                .load(communitySortIconId)
                .into(communitySortView);

        randomSortView = rootView.findViewById(R.id.public_sewing_diaries_sort_random);
        int randomSortIconId;
        if(sortMode == 1) {
            randomSortIconId = R.drawable.random;
        } else {
            randomSortIconId = R.drawable.random_inactive;
        }
        Glide.with(this)
                .load(randomSortIconId)
                .into(randomSortView);

        followedUsersSortView = rootView.findViewById(R.id.public_sewing_diaries_sort_users_i_follow);
        int followedUsersSortIconId;
        if(sortMode == 2) {
            followedUsersSortIconId = R.drawable.like_heart;
        } else {
            followedUsersSortIconId = R.drawable.like_heart_inactive;
        }
        Glide.with(this)
                .load(followedUsersSortIconId)
                .into(followedUsersSortView);

        popularSortView = rootView.findViewById(R.id.public_sewing_diaries_sort_popular);
        int popularSortIconId;
        if(sortMode == 3) {
            popularSortIconId = R.drawable.popular;
        } else {
            popularSortIconId = R.drawable.popular_inactive;
        }
        Glide.with(this)
                .load(popularSortIconId)
                .into(popularSortView);


        // SEARCH
        // Search button icon
        ImageView searchIcon = rootView.findViewById(R.id.public_sewing_diaries_search_icon);
        Glide.with(this)
                .load(R.drawable.search_red)
                .into(searchIcon);

        // The search input fields (designer / sewing piece name)
        searchArea = (LinearLayout) rootView.findViewById(R.id.public_sewing_diaries_search_area);

        // Like list
        ImageView likeListIcon = rootView.findViewById(R.id.public_sewing_diaries_like_list_icon);
        Glide.with(this)
                .load(R.drawable.public_sewing_item_like_list)
                .into(likeListIcon);

        // Filters by sewing piece type
        // top
        ImageView filterSewingPiecesTypeTopView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_top);
        // Every filter icon starts grayed out, matching the false state each type is given further
        // below.
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_top_grayed_out)
                .into(filterSewingPiecesTypeTopView);

        // jacket
        ImageView filterSewingPiecesTypeJacketView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_jacket);
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_jacket_grayed_out)
                .into(filterSewingPiecesTypeJacketView);

        // pants
        ImageView filterSewingPiecesTypePantsView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_pants);
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_pants_grayed_out)
                .into(filterSewingPiecesTypePantsView);

        // skirt
        ImageView filterSewingPiecesTypeSkirtView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_skirt);
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_skirt_grayed_out)
                .into(filterSewingPiecesTypeSkirtView);

        // dress
        ImageView filterSewingPiecesTypeDressView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_dress);
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_dress_grayed_out)
                .into(filterSewingPiecesTypeDressView);

        // baby
        ImageView filterSewingPiecesTypeBabyView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_baby);
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_baby_grayed_out)
                .into(filterSewingPiecesTypeBabyView);

        // accessoire
        ImageView filterSewingPiecesTypeAccessoireView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_accessoire);
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_accessoire_grayed_out)
                .into(filterSewingPiecesTypeAccessoireView);

        // other
        ImageView filterSewingPiecesTypeOtherView = rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_other);
        Glide.with(this)
                .load(R.drawable.sewing_piece_type_other_grayed_out)
                .into(filterSewingPiecesTypeOtherView);

        designerSearchField = rootView.findViewById(R.id.public_sewing_diaries_search_term_designer);
        patternSearchField = rootView.findViewById(R.id.public_sewing_diaries_search_term_sewing_pattern);

        // SMART suggestions for pattern designers
        String[] designerNames = getResources()
                .getStringArray(R.array.sewing_pattern_designer_suggestions);
        FilterableSpinnerAdapter designerNamesAdapter = new FilterableSpinnerAdapter(
                getActivity(),
                designerNames,
                7);
        designerSearchField.setAdapter(designerNamesAdapter);

        // if a source item was given, use its text values in the search fields for designer and pattern
        if(!TextUtils.isEmpty(this.initialPattern)) {
            patternSearchField.setText(this.initialPattern);
        }

        if(!TextUtils.isEmpty(this.initialDesigner)) {
            designerSearchField.setText(this.initialDesigner);
        }
        // if at least one of the search fields is not empty, display the search fields at the beginning
        if(!TextUtils.isEmpty(this.initialDesigner) || !TextUtils.isEmpty(this.initialPattern)) {
            searchArea.setVisibility(View.VISIBLE);
        }

        // in any case, add a listener for editing the search fields
        InputTextWatcher searchTextWatcher = new InputTextWatcher(6, this);
        designerSearchField.addTextChangedListener(searchTextWatcher);
        patternSearchField.addTextChangedListener(searchTextWatcher);

        designerSearchField.setOnItemClickListener(new ActivityItemClickListener(
                7,
                this));


        // which types of pieces are on/off state (defaults to off)
        this.filterViewsByType = new HashMap<Integer, ImageView>();
        this.filterStatesByType = new HashMap<Integer, Boolean>();
        this.filterIconsByType = new HashMap<Integer, Integer>();
        this.filterGrayedIconsByType = new HashMap<Integer, Integer>();

        // Type keys are 1 top, 2 jacket, 3 pants, 4 skirt, 5 dress, 6 baby, 7 accessoire and 8
        // other, and each key is used in all four maps.
        this.filterViewsByType.put(1, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_top));
        this.filterStatesByType.put(1, false);
        this.filterIconsByType.put(1, R.drawable.sewing_piece_type_top);
        this.filterGrayedIconsByType.put(1, R.drawable.sewing_piece_type_top_grayed_out);

        this.filterViewsByType.put(2, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_jacket));
        this.filterStatesByType.put(2, false);
        this.filterIconsByType.put(2, R.drawable.sewing_piece_type_jacket);
        this.filterGrayedIconsByType.put(2, R.drawable.sewing_piece_type_jacket_grayed_out);

        this.filterViewsByType.put(3, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_pants));
        this.filterStatesByType.put(3, false);
        this.filterIconsByType.put(3, R.drawable.sewing_piece_type_pants);
        this.filterGrayedIconsByType.put(3, R.drawable.sewing_piece_type_pants_grayed_out);

        this.filterViewsByType.put(4, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_skirt));
        this.filterStatesByType.put(4, false);
        this.filterIconsByType.put(4, R.drawable.sewing_piece_type_skirt);
        this.filterGrayedIconsByType.put(4, R.drawable.sewing_piece_type_skirt_grayed_out);

        this.filterViewsByType.put(5, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_dress));
        this.filterStatesByType.put(5, false);
        this.filterIconsByType.put(5, R.drawable.sewing_piece_type_dress);
        this.filterGrayedIconsByType.put(5, R.drawable.sewing_piece_type_dress_grayed_out);

        this.filterViewsByType.put(6, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_baby));
        this.filterStatesByType.put(6, false);
        this.filterIconsByType.put(6, R.drawable.sewing_piece_type_baby);
        this.filterGrayedIconsByType.put(6, R.drawable.sewing_piece_type_baby_grayed_out);

        this.filterViewsByType.put(7, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_accessoire));
        this.filterStatesByType.put(7, false);
        this.filterIconsByType.put(7, R.drawable.sewing_piece_type_accessoire);
        this.filterGrayedIconsByType.put(7, R.drawable.sewing_piece_type_accessoire_grayed_out);

        this.filterViewsByType.put(8, (ImageView) rootView.findViewById(R.id.public_sewing_diaries_search_sewing_piece_filter_type_other));
        this.filterStatesByType.put(8, false);
        this.filterIconsByType.put(8, R.drawable.sewing_piece_type_other);
        this.filterGrayedIconsByType.put(8, R.drawable.sewing_piece_type_other_grayed_out);

        // Each filter icon gets its own listener carrying its type key, which ties a click to that
        // type's entries in the maps.
        for(Integer filterViewType : this.filterViewsByType.keySet()) {
            ImageView filterItemView = this.filterViewsByType.get(filterViewType);

            filterItemView.setOnClickListener(new NoteImageClickListener(
                    filterViewType,
                    1,
                    PublicSewingDiaryFragment.this
            ));
        }


        // Each icon gets a distinct mode number in its listener, from 0 for the like list to 5 for
        // the popular sort icon.
        likeListIcon.setOnClickListener(new PublicSewingDiaryClickListener(this, 0));
        searchIcon.setOnClickListener(new PublicSewingDiaryClickListener(this, 1));
        communitySortView.setOnClickListener(new PublicSewingDiaryClickListener(this, 2));
        randomSortView.setOnClickListener(new PublicSewingDiaryClickListener(this, 3));
        followedUsersSortView.setOnClickListener(new PublicSewingDiaryClickListener(this, 4));
        popularSortView.setOnClickListener(new PublicSewingDiaryClickListener(this, 5));


        noItemsFoundView = (TextView) rootView.findViewById(R.id.public_sewing_diaries_no_items_found);
        noItemsStatusView = (TextView) rootView.findViewById(R.id.public_sewing_diaries_loading_items_status);


        // handling the recycler view displaying public sewing items
        // 1. init the recycler view and set its size as a fixed amount of elements
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.public_sewing_diaries_recycler_view);
        recyclerView.setHasFixedSize(true);

        // performance settings for layouts with multiple elements (caching +  drawing)
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);

        // create adapter for populating data into the views
        sewingItems = new ArrayList<PublicSewingDiaryItem>();
        this.adapter = new ChatAndDiaryAdapter(PublicSewingDiaryFragment.this);
        // Stable ids let the RecyclerView match rows across notifications, which requires the
        // adapter's getItemId to return a unique id for each item.
        this.adapter.setHasStableIds(true);

        // estimate the amount of views to be cached by the layout manager
        int amountOfItemViewsToCache = 1000;
        try {
            amountOfItemViewsToCache =
                    (int) ((getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density) * 2.5);

            // fall back to 1000 for a 0 value
            if(amountOfItemViewsToCache == 0) amountOfItemViewsToCache = 1000;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // use a pre-caching linear layout manager
        getActivity();
        PreCachingLinearLayoutManager layoutManager = new PreCachingLinearLayoutManager(amountOfItemViewsToCache);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // listeners on the recycler view
        recyclerView.addOnScrollListener(new EndlessScrollListener(this, layoutManager));
        recyclerView.addOnScrollListener(new androidx.recyclerview.widget.ListScrollListener(1, this));

        // Both branches end in setSortMode with the current mode; reloadItems only adds a
        // try/catch that logs failures. With search terms present, the unseen-projects reset in
        // setSortMode does not happen, because that reset needs both fields empty.
        if(TextUtils.isEmpty(this.initialDesigner) && TextUtils.isEmpty(this.initialPattern)) {
            // no filtering yet, just load all items (in the current sort mode)
            setSortMode(this.sortMode);
        } else {
            // filtering by designer/ pattern name due to a diary item that called this fragment
            reloadItems();
        }

        return rootView;
    }


    /**
     * A null initialSortMode falls back to 0. When Android recreates the fragment it uses the
     * no-argument constructor, so these values are then lost and sortMode stays 0.
     */
    public PublicSewingDiaryFragment(
            Integer initialSortMode, String initialDesigner,
            String initialPatternName, ArrayList preselectedItems) {
        super();

        if(initialSortMode != null) {
            this.sortMode = initialSortMode;
        }  else {
            this.sortMode = 0;
        }

        this.initialDesigner = initialDesigner;
        this.initialPattern = initialPatternName;

        this.preselectedItems = preselectedItems;
    }


    /**
     * Does nothing when hasMorePages is false or when a fetch holds loadingGuard. The guard is not
     * released here, so the next load waits until something clears it.
     */
    public final void loadItems() {
        if(hasMorePages) {
            // 1. Please lock up this mutex...
            if(!this.loadingGuard.get()) {
                // .. so that it can only fetch one set of data at a time
                this.loadingGuard.set(true);

                // determine search string for pattern and designer name
                String searchSewingPatternName = null;
                String searchDesignerName = null;

                // Text is trimmed before the check, so a field holding only spaces counts as empty
                // and is sent as null.
                if(!TextUtils.isEmpty(this.patternSearchField.getText().toString().trim())) {
                    searchSewingPatternName = this.patternSearchField.getText().toString().trim();
                }

                if(!TextUtils.isEmpty(this.designerSearchField.getText().toString().trim())) {
                    searchDesignerName = this.designerSearchField.getText().toString().trim();
                }

                // determine selected sewing item categories
                ArrayList selectedCategories = new ArrayList<Integer>();
                // Only types whose state is true are collected, in the key order of the HashMap.
                for(Integer filterType : this.filterStatesByType.keySet()) {
                    Boolean filterState = this.filterStatesByType.get(filterType);

                    if(filterState) {
                        selectedCategories.add(filterType);
                    }
                }

                // When no type is selected, the task receives null rather than an empty list.
                if(selectedCategories.size() == 0) selectedCategories = null;

                new ArrayList<Long>();

                // The sort mode becomes three flags: 1 sets random, 2 followed users and 3
                // popular, while 0 sets none of them. The page size is read from the "fetchCount"
                // preference.
                FetchDiaryItemsTask fetchDiaryItemsTask = new FetchDiaryItemsTask(
                        this,
                        SyncManager.getInstance().getIntPref(50, "fetchCount"),
                        sortMode == 1,
                        sortMode == 2,
                        sortMode == 3,
                        selectedCategories,
                        searchSewingPatternName,
                        searchDesignerName
                );

                // Stored so that setSortMode can cancel this fetch if the sort or search changes
                // before it finishes.
                fetchTask = fetchDiaryItemsTask;
                // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
                // queuing it on the default serial executor. The live sewingItems list is handed
                // to the task as its parameter.
                fetchDiaryItemsTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new ArrayList[]{sewingItems});
            }
        }
    }

    /**
     * Restarts the list in the given mode. Example: with 30 items shown, the count 30 is captured
     * before clearing, so the adapter is told that positions 0 to 29 were removed, and then a
     * fresh first page is requested.
     */
    public final void setSortMode(int newSortMode) {
        // reset the unseen projects counter when switching to the "new" sort mode without search terms
        if(newSortMode == 0 &&
                TextUtils.isEmpty(this.patternSearchField.getText().toString()) &&
                TextUtils.isEmpty(this.designerSearchField.getText().toString())
        ) {
            SyncManager.getInstance().putPrefForUser(
                    0,
                    "us_unseenProjects"
            );
        }
        this.sortMode = newSortMode;
        this.hasMorePages = true;
        this.pageOffset = 0;
        int oldSize = sewingItems.size();

        sewingItems.clear();
        adapter.notifyItemRangeRemoved(0, oldSize);
        // An earlier fetch still running is cancelled, so only the new one fills the list.
        if (fetchTask != null) fetchTask.cancel(false);
        // cancel(false) does not interrupt a task that is already running, so the guard is
        // released here explicitly. Otherwise loadItems below would find it still set and load
        // nothing.
        loadingGuard.set(false);
        loadItems();
    }

    /**
     * Same as setSortMode with the current mode, except that failures are logged instead of
     * thrown, such as the null search fields before onCreateView has run.
     */
    public final void reloadItems() {
        try {
            setSortMode(this.sortMode);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Shows a short hint for the current sort mode once per mode; a mode already in
     * shownSortToasts returns at once.
     */
    public final void showSortToast() {
        // don't display the sort toast when the given sorting was already displayed before...
        // ... else display the toast only once per sorting mode
        Integer currentSortMode = Integer.valueOf(this.sortMode);

        if(this.shownSortToasts.contains(currentSortMode)) {
            return;
        }

        if(this.sortToast != null) {
            this.sortToast.cancel();
        }

        // Mode 3, and any value not matched below, falls back to the popular text.
        int toastStringId = R.string.public_sewing_diary_sort_toast_popular;
        if(this.sortMode == 0) {
            toastStringId = R.string.public_sewing_diary_sort_toast_new;
        } else if(this.sortMode == 1){
            toastStringId = R.string.public_sewing_diary_sort_toast_random;
        } else if(this.sortMode == 2) {
            toastStringId = R.string.public_sewing_diary_sort_toast_favored_users;
        }
        this.sortToast = Toast.makeText(
                getContext(),
                toastStringId ,
                Toast.LENGTH_SHORT
        );

        this.sortToast.show();

        // The mode is recorded only after the toast is shown, so the early return above leaves the
        // set unchanged.
        this.shownSortToasts.add(Integer.valueOf(this.sortMode));
    }
}
