/*
 * Shows a list of synced users in one of several list modes chosen through fragment arguments,
 * building its rows from SyncManager's user map. onCreate reads the mode and the optional user and
 * highlight lists from the arguments. onCreateView binds the views and, depending on the mode,
 * fills the list or starts loading it, and onResume and refreshList rebuild it later. Rows are
 * kept as UserListEntry objects in allUsers and copied into displayedUsers, which backs a
 * UserListAdapter whose filter is driven by filterUsers from the search field and the proximity
 * checkbox. The static showProximityResults methods replace the list with users from a distance
 * map, and the loaders log exceptions through AppResourceHolder rather than letting them
 * propagate.
 */
package de.quasania.quasania.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.InputTextWatcher;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.core.PreloadDefaults;

import de.quasania.quasania.R;
import de.quasania.quasania.notes.EditorEnterKeyListener;

import app.dialog2.ClickDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.log.AppResourceHolder;

import app.account2.SyncSession;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.dialog.SyncTask;

import listeners.CheckedChangeListener;

public class UserListFragment extends Fragment implements PreloadDefaults {
    /**
     * Mode used by onCreate when the arguments carry no listMode key.
     */
    public static final int DEFAULT_LIST_MODE = 0;

    /**
     * Hidden in onCreateView for unsupported countries and in modes 3 and 4. filterUsers counts it
     * only while it is not GONE and is checked.
     */
    public CheckBox proximitySearch;

    /**
     * Replaces the list with the users keyed in distancesByUserId, keeping the map's insertion
     * order and giving each entry its distance value. Ids missing from SyncManager's user map are
     * skipped, as is the current user, and a failure on one id is logged and skips only that id.
     * Each call hides the download status and attaches a fresh adapter along with layout and click
     * listeners built with index 4.
     */
    public static void showProximityResults(final UserListFragment userListFragment, final LinkedHashMap<Integer, Long> distancesByUserId) {
        try {
            userListFragment.allUsers.clear();
            // Counts the added entries. Zero shows the empty text, so an empty map, or one holding
            // only the current user, yields an empty list with the message.
            int zaehler = 0;
            for (final Integer userid : distancesByUserId.keySet()) {
                try {
                    if (!(SyncManager.getInstance().getUsers().get(userid) == null || SyncManager.getInstance().getUsers().get(userid).id == SyncManager.getInstance().getCurrentUser().id)) {
                        userListFragment.allUsers.add(new UserListEntry(userListFragment, SyncManager.getInstance().getUsers().get(userid), distancesByUserId.get(userid)));
                        zaehler++;
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }
            // displayedUsers is cleared and refilled rather than replaced, so it stays the same
            // list object that any earlier adapter holds.
            userListFragment.displayedUsers.clear();
            userListFragment.displayedUsers.addAll(userListFragment.allUsers);
            userListFragment.downloadStatus.setVisibility(View.GONE);

            if (0 == zaehler) {
                userListFragment.emptyText.setVisibility(View.VISIBLE);
            } else {
                userListFragment.emptyText.setVisibility(View.GONE);
            }

            userListFragment.adapter = new UserListAdapter(userListFragment, userListFragment.getActivity(), userListFragment.displayedUsers);

            userListFragment.listView.setAdapter(userListFragment.adapter);
            userListFragment.listView.addOnLayoutChangeListener(new LayoutChangeRemover(userListFragment, 4));
            userListFragment.adapter.notifyDataSetChanged();

            userListFragment.listView.setOnItemClickListener(new UserListItemClickListener(userListFragment, 4));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Same steps as showProximityResults, but the layout and click listeners are built with index
     * 3 instead of 4.
     */
    public static void showProximityResultsFiltered(final UserListFragment userListFragment, final LinkedHashMap<Integer, Long> distancesByUserId) {
        try {
            userListFragment.allUsers.clear();

            int zaehler = 0;
            for (final Integer userid : distancesByUserId.keySet()) {
                try {

                    if (!(SyncManager.getInstance().getUsers().get(userid) == null || SyncManager.getInstance().getUsers().get(userid).id == SyncManager.getInstance().getCurrentUser().id)) {
                        userListFragment.allUsers.add(new UserListEntry(userListFragment, SyncManager.getInstance().getUsers().get(userid), distancesByUserId.get(userid)));
                        zaehler++;
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }

            userListFragment.displayedUsers.clear();
            userListFragment.displayedUsers.addAll(userListFragment.allUsers);

            userListFragment.downloadStatus.setVisibility(View.GONE);

            if (0 == zaehler) {
                userListFragment.emptyText.setVisibility(View.VISIBLE);
            } else {
                userListFragment.emptyText.setVisibility(View.GONE);
            }

            userListFragment.adapter = new UserListAdapter(userListFragment, userListFragment.getActivity(), userListFragment.displayedUsers);

            userListFragment.listView.setAdapter(userListFragment.adapter);
            userListFragment.listView.addOnLayoutChangeListener(new LayoutChangeRemover(userListFragment, 3));
            userListFragment.adapter.notifyDataSetChanged();

            userListFragment.listView.setOnItemClickListener(new UserListItemClickListener(userListFragment, 3));
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    public TextView emptyText;
    public TextView downloadStatus;
    public TextView headerView;
    public ImageView searchIcon;
    public TextView searchIconWord;
    public RelativeLayout filterArea;
    public ListView listView;
    public TextView searchTerm;
    public ModeChangeListener modeChangeListener;
    /**
     * Entries from the most recent load; displayedUsers is refilled from this list after each
     * load. Both lists stay null until onCreateView creates them.
     */
    public ArrayList<UserListEntry> allUsers = null;
    public ArrayList<UserListEntry> displayedUsers = null;
    /**
     * Ids to show in mode 3 and ids to highlight, both read from the arguments in onCreate.
     * highlightedUserIds stays null when no highlight list was passed.
     */
    public ArrayList<Integer> userList = null;
    public ArrayList<Integer> highlightedUserIds = null;
    public String headerText = null;
    public ProgressDialog progressDialog = null;
    public UserListAdapter adapter;
    public LinkedHashMap<Integer, Double> distancesByUserId = null;
    public boolean chooseUserMode = false;
    /**
     * Set from the arguments in onCreate; it selects how onCreateView, refreshList and filterUsers
     * fill and filter the list.
     */
    public int listMode = 0;

    /**
     * Values are passed as fragment arguments and read back in onCreate, so they are restored when
     * the system re-creates the fragment.
     */
    public static UserListFragment newInstance(int listMode, boolean chooseUserMode) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putInt("listMode", listMode);
        args.putBoolean("chooseUserMode", chooseUserMode);
        fragment.setArguments(args);
        return fragment;
    }

    public static UserListFragment newHighlightedListInstance(ArrayList<Integer> userList, String headerText,
                                                              ArrayList<Integer> highlightList) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        // The highlight key is set only for a non-empty list, so onCreate leaves
        // highlightedUserIds null for both null and empty input.
        if (null != highlightList && highlightList.size() > 0) {
            args.putIntegerArrayList("highlight", highlightList);
        }
        // Always uses mode 3, the mode in which onCreateView shows exactly the ids in userList.
        args.putInt("listMode", 3);
        args.putString("headerText", headerText);
        args.putIntegerArrayList("userList", userList);
        args.putBoolean("chooseUserMode", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ModeChangeListener. A failing cast is rethrown with
            // the context's description, while any other exception is only logged.
            this.modeChangeListener = (ModeChangeListener) this.getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        } catch (final Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // Absent keys keep their defaults: listMode 0, chooseUserMode false, and null
            // userList, headerText and highlightedUserIds.
            listMode = this.getArguments().getInt("listMode", DEFAULT_LIST_MODE);
            if (this.getArguments().containsKey("userList")) {
                this.userList = this.getArguments().getIntegerArrayList("userList");
            }
            if (this.getArguments().containsKey("headerText")) {
                this.headerText = this.getArguments().getString("headerText");
            }
            if (this.getArguments().containsKey("highlight")) {
                this.highlightedUserIds = this.getArguments().getIntegerArrayList("highlight");
            }
            this.chooseUserMode = this.getArguments().getBoolean("chooseUserMode", false);
        }
    }

    /**
     * Inflates the layout, binds the views, then fills the list according to listMode. Modes 0, 2
     * and 3 attach an adapter here, while the remaining branches only start a SyncTask or show an
     * offline message.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Fragment lifecycle: onCreateView
        final View user_list_view = inflater.inflate(R.layout.fragment_user_list, container, false);

        this.emptyText = (TextView) user_list_view.findViewById(R.id.user_list_no_one_to_show);
        this.downloadStatus = (TextView) user_list_view.findViewById(R.id.user_list_status_download);
        this.listView = (ListView) user_list_view.findViewById(R.id.user_list_list);
        this.headerView = (TextView) user_list_view.findViewById(R.id.user_list_header);
        this.searchIcon = (ImageView) user_list_view.findViewById(R.id.user_list_search_icon);
        this.searchIconWord = (TextView) user_list_view.findViewById(R.id.user_list_search_icon_word);
        Glide.with(this.getContext()).load(R.drawable.search_red).into(searchIcon);
        this.filterArea = (RelativeLayout) user_list_view.findViewById(R.id.user_list_filter_area);
        this.searchTerm = (TextView) user_list_view.findViewById(R.id.user_list_search_et_searchterm);
        this.proximitySearch = (CheckBox) user_list_view.findViewById(R.id.user_list_search_proximity);
        // The country preference defaults to "--" when unset. Proximity search is shown only for
        // countries that AppUtils reports as supported.
        if (!AppUtils.getInstance().isSupportedCountry(SyncManager.getInstance().getStringPref("us_country", "--"))) {
            this.proximitySearch.setVisibility(View.GONE);
        }

        // The entry lists are created here, so the loaders and filterUsers need onCreateView to
        // have run first.
        this.allUsers = new ArrayList<UserListEntry>();
        this.displayedUsers = new ArrayList<UserListEntry>();

        // list modes: 0 favored by me, 1 favoring me, 2 whole community, 3 given user list, 4 blocked by me
        if (3 == listMode) {

            // An empty or null headerText hides the header instead of showing blank text.
            if (TextUtils.isEmpty(this.headerText)) {
                this.headerView.setVisibility(View.GONE);
            } else {
                this.headerView.setText(this.headerText);
                this.headerView.setVisibility(View.VISIBLE);
            }
            emptyText.setText(R.string.user_list_no_one_to_show);
            final ArrayList<Integer> userList_ = this.userList;
            try {
                this.allUsers.clear();

                int zaehler = 0;
                if (null != userList_) {
                    // Ids not present in the synced user map are skipped, and entries carry no
                    // distance. Unlike the other loaders, this loop does not exclude the current
                    // user.
                    for (final Integer user_id : userList_) {
                        if (SyncManager.getInstance().getUsers().get(user_id) != null) {
                            this.allUsers.add(new UserListEntry(this, SyncManager.getInstance().getUsers().get(user_id), null));
                            zaehler++;
                        }
                    }
                }

                this.displayedUsers.clear();
                this.displayedUsers.addAll(this.allUsers);

                if (0 == zaehler) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);

            }

            // Checks the list size again so the empty text is correct even when the try block
            // ended early on an exception, before its own visibility update ran.
            if (this.allUsers.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            // Mode 3 shows a fixed list, so proximity search and the search icon are hidden.
            this.proximitySearch.setVisibility(View.GONE);
            this.searchIcon.setVisibility(View.GONE);
            this.searchIconWord.setVisibility(View.GONE);
            this.adapter = new UserListAdapter(this, this.getActivity(), this.displayedUsers);

            this.listView.setAdapter(this.adapter);
            // Here listener index 0 goes with mode 3, just as index 1 goes with mode 0, index 2
            // with mode 2, and indices 3 and 4 with the proximity results.
            this.listView.addOnLayoutChangeListener(new LayoutChangeRemover(this, 0));
            adapter.notifyDataSetChanged();

            listView.setOnItemClickListener(new UserListItemClickListener(this, 0));
        } else {
            if (0 == listMode) {
                this.headerView.setText(R.string.user_list_love_out);
                emptyText.setText(R.string.user_list_no_love_out);
                // Fills allUsers and displayedUsers before the adapter is built on displayedUsers.
                this.loadFavoredUsers();
                this.adapter = new UserListAdapter(this, this.getActivity(), this.displayedUsers);

                this.listView.setAdapter(this.adapter);
                this.listView.addOnLayoutChangeListener(new LayoutChangeRemover(this, 1));
                adapter.notifyDataSetChanged();
                this.listView.setOnItemClickListener(new UserListItemClickListener(this, 1));
            } else {
                if (2 == listMode) {
                    this.searchIcon.setVisibility(View.GONE);
                    this.searchIconWord.setVisibility(View.GONE);
                    // Mode 2 shows the filter area instead of the search icon. An existing search
                    // term is applied at once; otherwise the search field takes focus.
                    this.filterArea.setVisibility(View.VISIBLE);

                    if (this.searchTerm.getText().toString().length() > 0) {
                        filterUsers();
                    } else {
                        this.searchTerm.requestFocus();
                    }

                    this.headerView.setText(R.string.user_list_whole_community);
                    emptyText.setText(R.string.user_list_no_one_to_show);

                    adapter = new UserListAdapter(this, getActivity(), displayedUsers);

                    this.listView.setAdapter(this.adapter);
                    this.listView.addOnLayoutChangeListener(new LayoutChangeRemover(this, 2));
                    this.listView.setOnItemClickListener(new UserListItemClickListener(this, 2));
                    // The list starts invisible, and only filterUsers makes it visible once a
                    // search qualifies.
                    this.listView.setVisibility(View.INVISIBLE);
                } else {
                    if (this.listMode == 4) {
                        this.proximitySearch.setVisibility(View.GONE);
                        this.searchIcon.setVisibility(View.GONE);
                        this.searchIconWord.setVisibility(View.GONE);
                        this.headerView.setText(R.string.user_list_blocked_by_you);
                        emptyText.setText(R.string.user_list_no_one_blocked);

                        // Modes 4 and 1 load through a SyncTask with codes 10 and 11 on the thread
                        // pool executor, so the task does not wait behind other tasks on
                        // AsyncTask's serial default. When offline, only a status message is shown
                        // and nothing is loaded.
                        if (AppUtils.getInstance().isOnline()) {
                            this.downloadStatus.setText(R.string.user_list_downloading);
                            emptyText.setVisibility(View.GONE);
                            this.downloadStatus.setVisibility(View.VISIBLE);
                            new SyncTask(this, 10)
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            this.downloadStatus.setText(R.string.user_list_no_internet_connection_blocked_users);
                            emptyText.setVisibility(View.GONE);
                            this.downloadStatus.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Reached by mode 1 and by any listMode value not matched above.
                        this.headerView.setText(R.string.user_list_love_in);
                        emptyText.setText(R.string.user_list_no_love_in);

                        if (AppUtils.getInstance().isOnline()) {
                            this.downloadStatus.setText(R.string.user_list_downloading);
                            emptyText.setVisibility(View.GONE);
                            this.downloadStatus.setVisibility(View.VISIBLE);
                            new SyncTask(this, 11)
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            this.downloadStatus
                                    .setText(R.string.user_list_no_internet_connection_favored_users);
                            emptyText.setVisibility(View.GONE);
                            this.downloadStatus.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // Search listeners are attached in every mode, even where the search views are hidden.
        this.searchIcon.setOnClickListener(new ClickDispatcher(17, this));
        this.searchTerm.setOnEditorActionListener(new EditorEnterKeyListener(3, this));
        this.searchTerm.addTextChangedListener(new InputTextWatcher(8, this));

        this.proximitySearch.setOnCheckedChangeListener(new CheckedChangeListener(6, this));

        return user_list_view;
    }

    /**
     * Does nothing until an adapter exists. Mode 0 reloads the favourites, and mode 2 rebuilds the
     * list from all synced users except the current user, then applies the filter again. Modes 1
     * and 4 only redraw the current rows, and mode 3 is left unchanged.
     */
    public void refreshList() {
        if (null != adapter) {
            if (0 == listMode) {
                loadFavoredUsers();
                adapter.notifyDataSetChanged();
            } else if (2 == listMode) {
                try {
                    this.allUsers.clear();

                    int zaehler = 0;
                    for (final Integer userid : SyncManager.getInstance().getUsers().keySet()) {
                        try {
                            if (!(SyncManager.getInstance().getUsers().get(userid) == null || SyncManager.getInstance().getUsers().get(userid).id == SyncManager.getInstance().getCurrentUser().id)) {
                                this.allUsers.add(new UserListEntry(this, SyncManager.getInstance().getUsers().get(userid), null));
                                zaehler++;
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }

                    this.displayedUsers.clear();
                    this.displayedUsers.addAll(this.allUsers);

                    if (0 == zaehler) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);

                }

                // Filtering again keeps the search term in effect after the rebuild and, for short
                // terms, keeps the list empty.
                filterUsers();
            } else if (1 == listMode) {
                adapter.notifyDataSetChanged();
            } else if (4 == listMode) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds allUsers and displayedUsers from the synced users marked as favourite, leaving out
     * the current user, and shows the empty text when none match.
     */
    public void loadFavoredUsers() {
        try {
            this.allUsers.clear();

            int zaehler = 0;
            for (final Integer userid : SyncManager.getInstance().getUsers().keySet()) {
                try {
                    // A failure on a single user, such as a missing map entry, is logged and skips
                    // only that user.
                    if (!(!SyncManager.getInstance().getUsers().get(userid).isFavorite() || SyncManager.getInstance().getUsers().get(userid) == null || SyncManager.getInstance().getUsers().get(userid).id == SyncManager.getInstance().getCurrentUser().id)) {
                        this.allUsers.add(new UserListEntry(this, SyncManager.getInstance().getUsers().get(userid), null));
                        zaehler++;
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);

                }
            }

            this.displayedUsers.clear();
            this.displayedUsers.addAll(this.allUsers);

            if (0 == zaehler) {
                this.emptyText.setVisibility(View.VISIBLE);
            } else {
                this.emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);

        }
    }

    /**
     * Re-initialises the sync session with the application context, ignoring failures there, then
     * refreshes the list and applies any active search again.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            try {
                SyncSession.getLoginSession();
                SyncSession.initContext(this.getActivity().getApplicationContext());
            } catch (Exception e) {
                // nothing to do
            }
            this.refreshList();
            try {
                // Filters again when a search term is typed in a visible filter area, or when
                // proximity search is checked.
                if ((filterArea.getVisibility() == View.VISIBLE && searchTerm.getText().toString().length() > 0) ||
                        proximitySearch.isChecked()) {
                    filterUsers();
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        } catch (Exception e) {
            // Any other failure during resume is logged and closes the host activity.
            AppResourceHolder.getInstance().logException(e);
            getActivity().finish();
        }
    }

    /**
     * Passes the trimmed search term to the adapter's filter. In mode 2, a term shorter than three
     * characters shows a hint in the empty text and is replaced with a filter that matches no one,
     * unless proximity search is shown and checked. For example, "  ab " trims to "ab" of length
     * 2, so with proximity unchecked the hint appears, while "abc" makes the list visible and
     * hides the empty text.
     */
    public void filterUsers() {
        boolean showAllList = filterArea.getVisibility() != View.VISIBLE;

        String filter = searchTerm.getText().toString();
        filter = filter.trim();
        // When the filter area is hidden, the typed term is ignored and an empty string is used;
        // in mode 2 without proximity search this still falls into the hint branch.
        filter = showAllList ? "" : filter;
        if (listMode == 2 && filter.length() < 3 &&
                !(proximitySearch.getVisibility() != View.GONE && proximitySearch.isChecked())) {
            emptyText.setVisibility(View.VISIBLE);
            // The hint mentions proximity search only for supported countries, using the same test
            // that hides the checkbox in onCreateView.
            boolean showProximity =
                    AppUtils.getInstance().isSupportedCountry(SyncManager.getInstance().getStringPref("us_country", "--"));
            emptyText.setText(showProximity ? R.string.user_list_enter_at_least_three_chars_or_proximity_search
                    : R.string.user_list_enter_at_least_three_chars);
            // a filter no user matches, so the list stays empty
            filter = "\n\n\n";
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            emptyText.setText(R.string.user_list_no_one_to_show);
        }
        adapter.getFilter().filter(filter);
    }

}
