package de.quasania.quasania.projects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.notes.NoteImageClickListener;
import de.quasania.quasania.views.PreCachingGridLayoutManager;

import app.log.AppResourceHolder;
import app.core.PreloadDefaults;
import app.sync.SortComparator;
import app.sync.SyncManager;
import tasks.FavoritesLoadTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * Fragment showing a sewing diary: the user's own projects, another user's diary or the favorites list.
 */
public class UsersSewingDiaryFragment extends Fragment implements PreloadDefaults {
    public static final int DEFAULT_REQUEST_CODE = 0;


    /**
     * RecyclerView holding the users sewing diary
     */
    public RecyclerView recyclerView;

    /**
     * ArrayList of items to be shown in the sewing diary
     */
    public ArrayList<SewingItemSource> visibleItems;

    /**
     * ArrayList of all items available regardless of their current set filter
     */
    public ArrayList<SewingItemSource> allItems;

    /**
     * SewingDiaryAdapter providing the views for the content
     */
    public SewingDiaryAdapter adapter;

    /**
     * PreCachingGridLayoutManager used by the RecyclerView to layout items
     */
    public PreCachingGridLayoutManager layoutManager;

    /**
     * TextView showing that there are no items to show
     */
    public TextView noItemsText;

    /**
     * HashMap of ImageViews for the filter types
     */
    public HashMap<Integer, ImageView> filterViews;

    /**
     * HashMap whether the filter is active or not
     */
    public HashMap<Integer, Boolean> filterActive;

    /**
     * HashMap of icons for when the filter is active
     */
    public HashMap<Integer, Integer> filterIconsActive;

    /**
     * HashMap of icons for when the filter is not active
     */
    public HashMap<Integer, Integer> filterIconsGrayed;

    /**
     * Request code for opening diary items whose changes are returned in onActivityResult.
     */
    public final int editRequestCode = 6236;

    /**
     * Null means the own diary or the favorites list; otherwise the diary of that user is shown.
     */
    public Integer otherUsersId;
    /**
     * Null is treated as false by every check in this class.
     */
    public Boolean myFavs;
    public Boolean myAccountDiary;
    /**
     * Set at the end of onCreateView; until then updateEmptyState does nothing, because
     * noItemsText is not yet bound.
     */
    public boolean viewCreated = false;
    /**
     * Collects items returned from edits, keeping only the latest entry per diary id.
     */
    public ArrayList<PublicSewingDiaryItem> changedItems = null;

    public Toast toast = null;

    /**
     * Leaves visibleItems, allItems and adapter null; only the two-argument constructor creates
     * them.
     */
    public UsersSewingDiaryFragment() {
        // Required empty public constructor
    }

    /**
     * The flags only decide whether items are loaded now. The fields otherUsersId, myFavs and
     * myAccountDiary are filled later from the arguments in onCreate.
     */
    public UsersSewingDiaryFragment(boolean myFavs, boolean myAccountDiary) {
        super();

        visibleItems = new ArrayList<>();
        allItems = new ArrayList<>();

        // The adapter holds this exact list, so setItems must refill visibleItems in place (clear
        // and addAll) and never assign a new list.
        adapter = new SewingDiaryAdapter(this, visibleItems);

        // the favorites and the account diary are not loaded here
        if (!myFavs && !myAccountDiary) {
            // Runs before onCreate, so otherUsersId and myFavs are still null here: setItems loads
            // the own sorted projects plus the add placeholder. updateEmptyState returns early
            // because no view exists yet.
            setItems(null);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_users_sewing_diary, container, false);

        try {
            LinearLayout bottomArea = (LinearLayout) rootView.findViewById(R.id.sewing_diary_bottom_area);

            // Favorites of another user are not supported. The exception reaches the catch below,
            // which logs it and closes the host activity.
            if (otherUsersId != null && myFavs != null && myFavs) {
                throw new IllegalStateException();
            }

            // hide title if we show our own diary
            if (otherUsersId != null) {
                // The title is visible only for another user's diary. The favorites check below
                // hides it again.
                rootView.findViewById(R.id.sewing_diary_title).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.sewing_diary_title).setVisibility(View.GONE);
            }
            // hide title if we show the favorites list
            if (myFavs != null && myFavs) {
                rootView.findViewById(R.id.sewing_diary_title).setVisibility(View.GONE);
            }

            // set correct no data message
            if (otherUsersId == null && myFavs != null && myFavs) { // own favorites
                noItemsText = (TextView) rootView.findViewById(R.id.sewing_diary_none_to_show_favorites_list);
                rootView.findViewById(R.id.sewing_diary_none_to_show_other_users_diary).setVisibility(View.GONE);
                rootView.findViewById(R.id.sewing_diary_none_to_show_my_diary).setVisibility(View.GONE);
            } else if (otherUsersId == null) { // own diary
                noItemsText = (TextView) rootView.findViewById(R.id.sewing_diary_none_to_show_my_diary);
                rootView.findViewById(R.id.sewing_diary_none_to_show_other_users_diary).setVisibility(View.GONE);
                rootView.findViewById(R.id.sewing_diary_none_to_show_favorites_list).setVisibility(View.GONE);
            } else { // other users diary
                noItemsText = (TextView) rootView.findViewById(R.id.sewing_diary_none_to_show_other_users_diary);
                rootView.findViewById(R.id.sewing_diary_none_to_show_my_diary).setVisibility(View.GONE);
                rootView.findViewById(R.id.sewing_diary_none_to_show_favorites_list).setVisibility(View.GONE);
            }

            recyclerView = (RecyclerView) rootView.findViewById(R.id.sewing_diary_recycler_view);

            // pre-cache about one and a half screen heights (in dp)
            int heightAboveBottom;
            try {
                // Screen height in dp times 1.5, e.g. 1920 px at density 3.0 gives 640 dp, so 960.
                // Falls back to 1000 if the result is 0 or the metrics throw.
                heightAboveBottom = (int) (getResources().getDisplayMetrics().heightPixels
                        / getResources().getDisplayMetrics().density * 1.5);
                if (heightAboveBottom == 0) {
                    heightAboveBottom = 1000;
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                heightAboveBottom = 1000;
            }

            // Throws if the fragment is not attached, which sends setup to the catch that finishes
            // the activity.
            requireContext();
            layoutManager = new PreCachingGridLayoutManager(heightAboveBottom);
            // improve performance if we know that changes in content do not change the layout size of the
            // RecyclerView
            recyclerView.setHasFixedSize(true);

            // set our own adapter with the layout manager to it
            recyclerView.setItemViewCacheSize(30);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            filterViews = new HashMap<>();
            filterActive = new HashMap<>();
            filterIconsActive = new HashMap<>();
            filterIconsGrayed = new HashMap<>();

            // show all filter icons grayed out at first
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_top_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_top));
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_jacket_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_jacket));
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_pants_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_pants));
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_skirt_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_skirt));
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_dress_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_dress));
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_baby_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_baby));
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_accessoire_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_accessoire));
            Glide.with(this.requireContext())
                    .load(R.drawable.sewing_piece_type_other_grayed_out)
                    .into((ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_other));

            // Keys 1 to 8 are the filter types. Each key must be present in all four maps, because
            // the click handling looks up the view, state and both icons by the same key.
            filterViews.put(1, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_top));
            filterActive.put(1, false);
            filterIconsActive.put(1, R.drawable.sewing_piece_type_top);
            filterIconsGrayed.put(1, R.drawable.sewing_piece_type_top_grayed_out);
            filterViews.put(2, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_jacket));
            filterActive.put(2, false);
            filterIconsActive.put(2, R.drawable.sewing_piece_type_jacket);
            filterIconsGrayed.put(2, R.drawable.sewing_piece_type_jacket_grayed_out);
            filterViews.put(3, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_pants));
            filterActive.put(3, false);
            filterIconsActive.put(3, R.drawable.sewing_piece_type_pants);
            filterIconsGrayed.put(3, R.drawable.sewing_piece_type_pants_grayed_out);
            filterViews.put(4, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_skirt));
            filterActive.put(4, false);
            filterIconsActive.put(4, R.drawable.sewing_piece_type_skirt);
            filterIconsGrayed.put(4, R.drawable.sewing_piece_type_skirt_grayed_out);
            filterViews.put(5, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_dress));
            filterActive.put(5, false);
            filterIconsActive.put(5, R.drawable.sewing_piece_type_dress);
            filterIconsGrayed.put(5, R.drawable.sewing_piece_type_dress_grayed_out);
            filterViews.put(6, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_baby));
            filterActive.put(6, false);
            filterIconsActive.put(6, R.drawable.sewing_piece_type_baby);
            filterIconsGrayed.put(6, R.drawable.sewing_piece_type_baby_grayed_out);
            filterViews.put(7, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_accessoire));
            filterActive.put(7, false);
            filterIconsActive.put(7, R.drawable.sewing_piece_type_accessoire);
            filterIconsGrayed.put(7, R.drawable.sewing_piece_type_accessoire_grayed_out);
            filterViews.put(8, (ImageView) rootView.findViewById(R.id.sewing_diary_filter_type_other));
            filterActive.put(8, false);
            filterIconsActive.put(8, R.drawable.sewing_piece_type_other);
            filterIconsGrayed.put(8, R.drawable.sewing_piece_type_other_grayed_out);

            // set click listeners for filters to filter the sewing diary
            for (Integer ix : filterViews.keySet()) {
                // Each listener gets its filter key so a click can toggle that entry.
                filterViews.get(ix).setOnClickListener(
                        new NoteImageClickListener(ix, 2, this));
            }

            // Must be set before updateEmptyState, which otherwise returns without doing anything.
            viewCreated = true;

            updateEmptyState();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            // Any failure during view setup closes the whole host activity.
            getActivity().finish();
        }

        return rootView;
    }

    /**
     * Only results for editRequestCode that carry "changedItems" are handled here; everything else
     * goes to super.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra("changedItems")) {
            // Unchecked cast: the extra is expected to hold a serialized list of
            // PublicSewingDiaryItem.
            List<PublicSewingDiaryItem> responses = (List<PublicSewingDiaryItem>) data.getExtras().get("changedItems");
            if (responses != null && responses.size() > 0) {
                if (changedItems == null) {
                    changedItems = new ArrayList<>();
                }

                HashSet<Integer> adapterChangesIX = new HashSet<>(); // positions of items whose tags changed
                HashSet<Integer> projectsChangesIX = new HashSet<>(); // diary ids of items to be removed

                for (PublicSewingDiaryItem r : responses) {
                    if (r != null) {
                        if (changedItems.size() > 0) {
                            // Drops earlier entries with the same diary id, so the item added next
                            // is the only one kept for that id.
                            ListIterator<PublicSewingDiaryItem> it = changedItems.listIterator();
                            while (it.hasNext()) {
                                PublicSewingDiaryItem l = it.next();
                                if (l.getDiaryId() == r.getDiaryId()) {
                                    it.remove();
                                }
                            }
                        }
                        changedItems.add(r);

                        // An item leaves the favorites list when it is no longer a favorite, and
                        // leaves the own account diary when its project is no longer published.
                        if (myFavs != null && myFavs && !r.isMyFavorite()) {
                            // we were removed from our favorites
                            projectsChangesIX.add(r.getDiaryId());
                        } else if (myAccountDiary != null && myAccountDiary) {
                            // check if project is still published
                            if (r.getProjectIdentifier() != null && !((Project) SyncManager.getInstance().getProjects()
                                    .get(r.getProjectIdentifier())).isPublished()) {
                                // we were removed from user project diary
                                projectsChangesIX.add(r.getDiaryId());
                            }
                        }

                        if (myAccountDiary != null && myAccountDiary) {
                            // check all items that might have been modified (e.g. tags)
                            for (int ix = 0; ix < allItems.size(); ix++) {
                                try {
                                    if (allItems.get(ix) instanceof PublicSewingDiaryItem) {
                                        PublicSewingDiaryItem item = (PublicSewingDiaryItem) allItems.get(ix);
                                        if (item.getDiaryId() == r.getDiaryId()) {
                                            // Tags are replaced inside the existing list.
                                            // visibleItems holds the same objects, so it sees the
                                            // new tags too.
                                            if (!item.getTags().equals(r.getTags())) {
                                                adapterChangesIX.add(ix);
                                                // take over the changed tags
                                                item.getTags().clear();
                                                item.getTags().addAll(r.getTags());
                                            }
                                        }
                                    } else if (allItems.get(ix) instanceof Project) {
                                        Project item = (Project) allItems.get(ix);
                                        if (item.getId3().intValue() == r.getDiaryId()) {
                                            if (!item.getTags().equals(r.getTags())) {
                                                adapterChangesIX.add(ix);
                                                // take over the changed tags
                                                item.getTags().clear();
                                                item.getTags().addAll(r.getTags());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    }
                }

                // items have been removed from a filtered list -> reload the remaining ones
                if (projectsChangesIX.size() > 0) {
                    // A removal triggers a full reload, which also covers any tag changes. The own
                    // account diary reloads its published projects; otherwise only
                    // PublicSewingDiaryItem entries whose diary id was not removed are carried
                    // over.
                    ArrayList<PublicSewingDiaryItem> newProjectsFilteredCopy = new ArrayList<>();
                    for (SewingItemSource p : allItems) {
                        if (p instanceof PublicSewingDiaryItem &&
                                !projectsChangesIX.contains(((PublicSewingDiaryItem) p).getDiaryId())) {
                            newProjectsFilteredCopy.add((PublicSewingDiaryItem) p);
                        }
                    }
                    // setItems sorts the list again (except for favorites), re-adds the
                    // placeholder where applicable and refreshes the adapter.
                    setItems((myAccountDiary != null && myAccountDiary) ? null : newProjectsFilteredCopy);
                } else if (myAccountDiary != null && myAccountDiary && adapterChangesIX.size() > 0) {
                    // just tags were changed -> update the changed items only
                    for (int changedIX : adapterChangesIX) {
                        int visibleIX = visibleItems.indexOf(allItems.get(changedIX));
                        if (visibleIX >= 0) {
                            adapter.notifyItemRangeChanged(visibleIX, 1, null);
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Argument keys that are missing leave the fields null, which the rest of the class reads
        // as false or as the own diary.
        try {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {
                if (getArguments().containsKey("otherUsersId")) {
                    otherUsersId = getArguments().getInt("otherUsersId");
                }
                if (getArguments().containsKey("myFavs")) {
                    myFavs = getArguments().getBoolean("myFavs");
                }
                if (getArguments().containsKey("myAccountDiary")) {
                    myAccountDiary = getArguments().getBoolean("myAccountDiary");
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            getActivity().finish();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            // Relies on onCreateView having bound noItemsText. The loading text stays until the
            // favorites task delivers its items.
            if (myFavs != null && myFavs) {
                // load all favorites of the user
                noItemsText.setText(R.string.public_sewing_diary_favorites_loading);
                noItemsText.setVisibility(View.VISIBLE);

                FavoritesLoadTask preloadTask = new FavoritesLoadTask(this);
                // Runs on the shared thread pool, so several favorites loads do not wait on each
                // other.
                preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Sets the items of the diary fragment regardless of the set filters.
     *
     * @param items an ArrayList of PublicSewingDiaryItem objects to be shown; if null the items are taken from the
     *              stored projects or the loaded diary of the other user
     */
    public final void setItems(ArrayList<PublicSewingDiaryItem> items) {
        // Local aliases of the two field lists; both are refilled in place to keep the adapter's
        // reference valid.
        final ArrayList<SewingItemSource> alItems = visibleItems;
        final ArrayList<SewingItemSource> allProjectsItems = allItems;
        try {
            // Cleared first, so repeated calls replace the content instead of appending to it.
            allProjectsItems.clear();
            if (items != null) {
                allProjectsItems.addAll(items);
            } else {
                // own account diary: only published projects
                if (otherUsersId != null && otherUsersId.equals(SyncManager.getInstance().getUserKey()) &&
                        myAccountDiary) {
                    ArrayList<SewingItemSource> ownPublicProjects = new ArrayList<>();
                    try {
                        // Every sorted project is cast to Project. If the loop fails, it logs the
                        // error and keeps the published projects collected up to that point.
                        for (SewingItemSource item : (ArrayList<SewingItemSource>) SyncManager.getInstance().getSortedProjects()) {
                            if (((Project) item).isPublished()) {
                                ownPublicProjects.add(item);
                            }
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                    allProjectsItems.addAll(ownPublicProjects);
                } else if (otherUsersId == null) { // own projects
                    allProjectsItems.addAll(SyncManager.getInstance().getSortedProjects());
                } else { // diary of another user
                    allProjectsItems.addAll(SyncManager.getInstance().getDiary(otherUsersId).values());
                }
            }
            if (myFavs == null || !myFavs) { // the favorites list is not sorted here
                // Sorting happens before the placeholder is added, so the placeholder always ends
                // up last.
                Collections.sort(allProjectsItems, new SortComparator(16));
            }

            // add a placeholder item for adding a new project; only in our own diary
            if (otherUsersId == null && (myFavs == null || !myFavs)) {
                // Always the same placeholder instance; updateEmptyState recognizes it by its
                // type.
                allProjectsItems.add(addItemPlaceholder);
            }

            alItems.clear();
            // visibleItems receives every item; no filter is applied in this method.
            alItems.addAll(allProjectsItems);

            // notify the adapter that the dataset has changed
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Safe to call before the view exists, because it returns early until viewCreated is
            // set.
            updateEmptyState();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Placeholder entry for the "add new project" cell. Every getter returns 0 or null, so code
     * that reads SewingItemSource values must handle nulls, including getTags.
     */
    public class AddDiaryItemView implements SewingItemSource, Serializable {

        private static final long serialVersionUID = -982498548105436028L;

        @Override
        public final long getTimestamp() {
            return 0L;
        }

        @Override
        public final String getTitle() {
            return null;
        }

        @Override
        public final String getDescription() {
            return null;
        }

        @Override
        public final String getImageUrl() {
            return null;
        }

        @Override
        public final int getPageCount() {
            return 0;
        }

        @Override
        public final ArrayList getImages(Context c) {
            return null;
        }

        @Override
        public final Integer getRating() {
            return null;
        }

        @Override
        public final Integer getCategory() {
            return null;
        }

        @Override
        public final ArrayList getTags() {
            return null;
        }
    }

    public final AddDiaryItemView addItemPlaceholder = new AddDiaryItemView();

    /**
     * Shows or hides the no data message based on what data the user actually has.
     */
    public final void updateEmptyState() {
        // Order of the checks matters: with no items at all, the empty message for the diary type
        // wins; with items that are all filtered out, the filter message is shown.
        try {
            if (!viewCreated) {
                // just too early
                return;
            }

            if (allItems == null) {
                return;
            }

            // nothing at all or only the add item placeholder
            if (allItems.size() == 0 || (allItems.size() == 1 && allItems.get(0) instanceof AddDiaryItemView)) {
                // Chooses the favorites text, then the own account diary or another user's text
                // (formatted with that user's name), and otherwise the own projects text.
                noItemsText.setText((myFavs != null && myFavs) ? getString(R.string.public_sewing_diary_favorites_none) :
                        (otherUsersId != null ? String.format(
                                getString(otherUsersId.equals(SyncManager.getInstance().getUserKey()) ?
                                        R.string.user_account_diary_no_entries_in_your_diary :
                                        R.string.user_account_diary_no_entries_other_user),
                                SyncManager.getInstance().getUser(otherUsersId).getDisplayName())
                                : getString(R.string.projects_activity_sewing_diary_no_entries)));
                noItemsText.setVisibility(View.VISIBLE);
            } else if (adapter.getItemCount() == 0 || (adapter.getItemCount() == 1 && adapter.items.get(0) instanceof AddDiaryItemView)) {
                // nothing left after filtering
                noItemsText.setText(R.string.projects_activity_sewing_diary_none_to_show);
                noItemsText.setVisibility(View.VISIBLE);
            } else {
                noItemsText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
