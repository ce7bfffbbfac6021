/*
 * Shows the user's sewing projects as a list that can be searched, filtered by project state and
 * sewing piece type, and sorted. It can also run as a chooser that shows only published projects.
 * onCreateView reads the chooser flag and the saved filter type, moves the old sort setting to one
 * setting per state filter, and loads the sort order. It then fills the full cache `projects` from
 * SyncManager and copies it into `filteredProjects`, which is the list instance given to the
 * adapter; filterProjects passes the search term to the adapter's filter. onResume repeats the
 * reload, then refreshes the count text, the empty state and the host's diary fragment. Click and
 * text listeners receive this fragment and act through its public fields and methods.
 */
package de.quasania.quasania.projects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.InputTextWatcher;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.core.PreloadDefaults;
import app.dialog.ViewClickHandler;
import app.log.AppResourceHolder;
import app.sync.SortComparator;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.notes.EditorEnterKeyListener;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;

import listeners.ActivityItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The host activity must implement ProjectListCallback, which onAttach enforces, and
 * notifyActivityProjectsChanged additionally treats that host as a ProjectsActivity.
 */
public class ProjectListFragment extends Fragment
		implements PreloadDefaults {

	/**
	 * Fallback passed to getIntPref when loadSortOrder reads a per-filter sort preference.
	 */
	public static final int DEFAULT_ORDER = 0; // 0: abc, 1: by modification date, 2: by completion date

	public ImageView addProjectButton, searchIcon, orderAZIcon, orderModificationIcon, orderCompletionIcon;
	public TextView addProjectButtonWord, searchIconWord, orderChangeButtonWord;
	public ListView projectsList;
	public TextView noProjectsText, statusText;
	public FontedMultiAutoCompleteTextView searchTerm;
	public RelativeLayout searchArea;
	public ProjectListAdapter adapter;
	/**
	 * Full cache, sorted with `comparator`; it is rebuilt from SyncManager on every non-sort
	 * reload, and updateEmptyState uses its size to tell "no projects at all" from "all filtered
	 * out".
	 */
	public ArrayList<Project> projects;
	/**
	 * The same instance is handed to the adapter in onCreateView, so reloadProjects refills it in
	 * place with clear and addAll and never reassigns it.
	 */
	public ArrayList<Project> filteredProjects;
	public ProjectListCallback projectChangedListener;
	/**
	 * filterType takes values 0..3 that index filterViews and select the per-state sort key in
	 * loadSortOrder; sortOrder takes values 0..2 and is read per filter type.
	 */
	public int filterType = 0, sortOrder = 0;
	/**
	 * These four maps share the sewing piece type keys 1..8: the icon view, whether that type is
	 * selected (initially false), and the drawable ids for its selected and grayed icon.
	 */
	public HashMap<Integer, ImageView> filterTypeViews;
	public HashMap<Integer, Boolean> filterTypeSelected;
	public HashMap<Integer, Integer> filterTypeSelectedIcons;
	public HashMap<Integer, Integer> filterTypeGrayedIcons;
	/**
	 * Slot 0 is used as a TextView and slots 1..3 as ImageViews, as the casts here and in
	 * updateFilterTabs require.
	 */
	public final View[] filterViews = new View[4]; // 0 - all, 1 - to sew, 2 - in progress, 3 - done
	/**
	 * Set only in onCreateView from the fragment arguments; when true, the add and ordering
	 * controls are hidden, the state filter is fixed to 3, and reloads keep only published
	 * projects.
	 */
	public boolean publishedChooser;

	public SortComparator comparator;

	/**
	 * Kept so that showSortToast can cancel the toast still on screen before it shows the next
	 * one, instead of letting them queue up.
	 */
	public Toast toast;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		// Calls the parent class method
		super.onCreate(savedInstanceState);

	}

	/**
	 * Binds the host as the callback; a host that does not implement ProjectListCallback makes
	 * attachment fail with a RuntimeException.
	 */
	@Override
	public final void onAttach(Context context) {
		
		// Calls the parent class method
		super.onAttach(context);
		
		// If the parent implements the communication interface
		if (context instanceof ProjectListCallback) {
			// The parent can handle this callback
			this.projectChangedListener = (ProjectListCallback) context;
		// Else
		} else {
			// The parent cannot handle this callback and an exception is thrown
			throw new RuntimeException(context.toString()
					+ " must implement OnProjectChangedListener");
		}
		
	}

	/**
	 * The order of steps matters: the comparator and both lists must exist before reloadProjects,
	 * and the adapter must exist before updateEmptyState and filterProjects can do their work.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflates the project list layout from XML
        View rootView = inflater.inflate(R.layout.fragment_project_list, container, false);
		
		// Reads whether the view was opened as a chooser for published projects
		Bundle arguments = getArguments();
		// A missing argument bundle or key yields false, so the normal project list is the default
		// mode.
		if (arguments != null && arguments.containsKey("publishedProjectsChooser")
				&& arguments.getBoolean("publishedProjectsChooser", false)) {
			publishedChooser = true;
		} else {
			publishedChooser = false;
		}

		// creates the comparator used to sort the projects
		comparator = new SortComparator(1, this);

		// reading current filter type from user settings
		if (publishedChooser) filterType = 3;
		else filterType = SyncManager.getInstance().getIntPref(0, "us_projectsFilter");

		this.projectsList = rootView.findViewById(R.id.projects_projects_list);
		this.noProjectsText = rootView.findViewById(R.id.projects_projects_none);
		TextView headerText = rootView.findViewById(R.id.projects_header_text);
		this.addProjectButton = rootView.findViewById(R.id.projects_add_project);
		this.addProjectButtonWord = rootView.findViewById(R.id.projects_add_project_word);
		// In chooser mode the add controls are hidden; the same hiding is repeated after the
		// listeners are set further down.
		if (publishedChooser) {
			addProjectButton.setVisibility(View.GONE);
			addProjectButtonWord.setVisibility(View.GONE);
		} else {
			Glide.with(getContext()).load(R.drawable.add_sewing_project).into(addProjectButton);
		}

		this.statusText = rootView.findViewById(R.id.projects_status);

		this.searchIcon = rootView.findViewById(R.id.projects_list_search_icon);
		this.searchIconWord = rootView.findViewById(R.id.projects_list_search_icon_word);
		Glide.with(getContext()).load(R.drawable.search_red).into(searchIcon);
		this.searchArea = rootView.findViewById(R.id.projects_search_area);
		this.searchTerm = rootView.findViewById(R.id.projects_search_et_searchterm);
		this.orderAZIcon = rootView.findViewById(R.id.projects_order_a_z);
		this.orderModificationIcon = rootView.findViewById(R.id.projects_order_modification_date);
		this.orderCompletionIcon = rootView.findViewById(R.id.projects_order_completion_date);
		this.orderChangeButtonWord = rootView.findViewById(R.id.projects_order_change_button_word);

		// The chooser hides the whole filter icon row, so the ordering icons are not loaded in
		// that mode.
		if (publishedChooser) {
			rootView.findViewById(R.id.projects_search_area_filter_icons).setVisibility(View.GONE);
		} else {
			Glide.with(getContext()).load(R.drawable.order_a_to_z).into(orderAZIcon);
			Glide.with(getContext()).load(R.drawable.order_latest_access).into(orderModificationIcon);
			Glide.with(getContext()).load(R.drawable.order_upcoming_deadline).into(orderCompletionIcon);
		}

		this.filterTypeViews = new HashMap<>();
		this.filterTypeSelected = new HashMap<>();
		this.filterTypeSelectedIcons = new HashMap<>();
		this.filterTypeGrayedIcons = new HashMap<>();

		// All eight piece type icons start grayed out, which matches every filterTypeSelected
		// entry being initialised to false below.
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_top_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_top));
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_jacket_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_jacket));
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_pants_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_pants));
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_skirt_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_skirt));
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_dress_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_dress));
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_baby_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_baby));
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_accessoire_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_accessoire));
		Glide.with(getContext()).load(R.drawable.sewing_piece_type_other_grayed_out).into((ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_other));

		// sewing piece types: 1 top, 2 jacket, 3 pants, 4 skirt, 5 dress, 6 baby, 7 accessoire, 8 other
		this.filterTypeViews.put(1, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_top));
		this.filterTypeSelected.put(1, false);
		this.filterTypeSelectedIcons.put(1, R.drawable.sewing_piece_type_top);
		this.filterTypeGrayedIcons.put(1, R.drawable.sewing_piece_type_top_grayed_out);

		this.filterTypeViews.put(2, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_jacket));
		this.filterTypeSelected.put(2, false);
		this.filterTypeSelectedIcons.put(2, R.drawable.sewing_piece_type_jacket);
		this.filterTypeGrayedIcons.put(2, R.drawable.sewing_piece_type_jacket_grayed_out);

		this.filterTypeViews.put(3, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_pants));
		this.filterTypeSelected.put(3, false);
		this.filterTypeSelectedIcons.put(3, R.drawable.sewing_piece_type_pants);
		this.filterTypeGrayedIcons.put(3, R.drawable.sewing_piece_type_pants_grayed_out);

		this.filterTypeViews.put(4, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_skirt));
		this.filterTypeSelected.put(4, false);
		this.filterTypeSelectedIcons.put(4, R.drawable.sewing_piece_type_skirt);
		this.filterTypeGrayedIcons.put(4, R.drawable.sewing_piece_type_skirt_grayed_out);

		this.filterTypeViews.put(5, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_dress));
		this.filterTypeSelected.put(5, false);
		this.filterTypeSelectedIcons.put(5, R.drawable.sewing_piece_type_dress);
		this.filterTypeGrayedIcons.put(5, R.drawable.sewing_piece_type_dress_grayed_out);

		this.filterTypeViews.put(6, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_baby));
		this.filterTypeSelected.put(6, false);
		this.filterTypeSelectedIcons.put(6, R.drawable.sewing_piece_type_baby);
		this.filterTypeGrayedIcons.put(6, R.drawable.sewing_piece_type_baby_grayed_out);

		this.filterTypeViews.put(7, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_accessoire));
		this.filterTypeSelected.put(7, false);
		this.filterTypeSelectedIcons.put(7, R.drawable.sewing_piece_type_accessoire);
		this.filterTypeGrayedIcons.put(7, R.drawable.sewing_piece_type_accessoire_grayed_out);

		this.filterTypeViews.put(8, (ImageView) rootView.findViewById(R.id.projects_search_sewing_piece_filter_type_other));
		this.filterTypeSelected.put(8, false);
		this.filterTypeSelectedIcons.put(8, R.drawable.sewing_piece_type_other);
		this.filterTypeGrayedIcons.put(8, R.drawable.sewing_piece_type_other_grayed_out);

		// Each piece type view gets a SewingFilterClickListener with its key and a last argument
		// of 0, while the state tabs further down use 1 with their index.
		for (Integer filterType : this.filterTypeViews.keySet()) {
			this.filterTypeViews.get(filterType).setOnClickListener(new SewingFilterClickListener(this, filterType, 0));
		}

		// migrates the old order-by-date setting to one order setting per filter type
		if (SyncManager.getInstance().hasPref("us_projectsOrderByDate")) {
			// One-time migration. A saved true from the old boolean setting becomes sort order 1
			// under all four per-state keys, and false becomes 0. The old key is then removed, so
			// this branch never runs again.
			if (SyncManager.getInstance().getBooleanPref("us_projectsOrderByDate", false)) { // by date (applies to all filter types)
				sortOrder = 1;
				SyncManager.getInstance().putPrefForUser(1, "us_projectsOrderAll");
				SyncManager.getInstance().putPrefForUser(1, "us_projectsOrderToSew");
				SyncManager.getInstance().putPrefForUser(1, "us_projectsOrderInProgress");
				SyncManager.getInstance().putPrefForUser(1, "us_projectsOrderDone");
			} else { // by name (applies to all filter types)
				sortOrder = 0;
				SyncManager.getInstance().putPrefForUser(0, "us_projectsOrderAll");
				SyncManager.getInstance().putPrefForUser(0, "us_projectsOrderToSew");
				SyncManager.getInstance().putPrefForUser(0, "us_projectsOrderInProgress");
				SyncManager.getInstance().putPrefForUser(0, "us_projectsOrderDone");
			}
			// remove old settings format
			SyncManager.getInstance().removePref("us_projectsOrderByDate");
		}
		// Runs after the migration so that it reads the new per-state keys; its changed-or-not
		// result is not needed here.
		loadSortOrder();

		rootView.findViewById(R.id.projects_order_change_button).setOnClickListener(new ViewClickHandler(this, 14, rootView));

		// loads all projects
		projects = new ArrayList<>(); // complete cache list
		filteredProjects = new ArrayList<>(); // list filtered for search term
		// init=true skips updateEmptyState, because the adapter is still null at this point and
		// the non-empty branch calls adapter.getCount(); updateEmptyState is called explicitly
		// once the adapter exists.
		this.reloadProjects(true, false);

		adapter = new ProjectListAdapter(this, getActivity(), filteredProjects);

		this.updateEmptyState();

        // sets the adapter to the list element
        projectsList.setAdapter(adapter);

		projectsList.setOnItemClickListener(new ActivityItemClickListener(
				6, this));
		searchIcon.setOnClickListener(new ToolbarClickListener(
				this, 0));
		searchTerm.setOnEditorActionListener(new EditorEnterKeyListener(
				1, this));
		searchTerm.addTextChangedListener(new InputTextWatcher(
				5, this));
        addProjectButton.setOnClickListener(new ToolbarClickListener(
        		this, 1));
        if (publishedChooser) {
            addProjectButton.setVisibility(View.GONE);
            addProjectButtonWord.setVisibility(View.GONE);
        }

		// The array positions 0..3 match the filterType values used by updateFilterTabs,
		// loadSortOrder and showSortToast.
		this.filterViews[0] = rootView.findViewById(R.id.projects_filter_all);
		this.filterViews[1] = rootView.findViewById(R.id.projects_filter_to_sew);
		Glide.with(getContext()).load(R.drawable.project_state_todo).into((ImageView) this.filterViews[1]);
		this.filterViews[2] = rootView.findViewById(R.id.projects_filter_in_progress);
		Glide.with(getContext()).load(R.drawable.project_state_in_progress).into((ImageView) this.filterViews[2]);
		this.filterViews[3] = rootView.findViewById(R.id.projects_filter_done);
		Glide.with(getContext()).load(R.drawable.project_state_done).into((ImageView) this.filterViews[3]);

		for (int i = 0; i < this.filterViews.length; i++) {
			this.filterViews[i].setOnClickListener(new SewingFilterClickListener(this, i, 1));
		}

		// Highlights the tab for the filter type read from settings (or 3 in chooser mode) before
		// the first filtering pass.
		this.updateFilterTabs(filterType);

		// updates the list
		this.filterProjects();

        return rootView;

	}
	
	/**
	 * With the listener cleared, notifyActivityProjectsChanged becomes a no-op until the fragment
	 * is attached again.
	 */
	@Override
	public final void onDetach() {
		
		// Calls the parent class method
		super.onDetach();
		
		// Asks the main activity to remove that reference from it
		this.projectChangedListener = null;
		
	}

	/**
	 * Refreshes the list on every return to the screen, because projects may have changed in
	 * SyncManager while the fragment was in the background.
	 */
	@Override
	public final void onResume() {

		// calls the framework's resume method
		super.onResume();

		// init=false also refreshes the empty state, since the adapter exists by now;
		// filterProjects then reapplies the current search term to the fresh list.
		this.reloadProjects(false, false);
		this.filterProjects();
		this.updateCountText();

		this.notifyActivityProjectsChanged();

		// Closes the host activity when a notes sync is pending or the projects' local timestamp
		// is unset; any exception, for example a null activity, is logged instead of crashing.
		try {
			if (SyncManager.getInstance().isNotesSyncPending() || SyncManager.getInstance().isProjectsLocalTsUnset()) {
				getActivity().finish();
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

	}

	/**
	 * Filters the project list by the search term
	 */
	public final void filterProjects() {

		// A hidden search area counts as an empty term, so leftover text in a collapsed field does
		// not silently narrow the list.
		boolean searchAreaHidden = searchArea.getVisibility() != View.VISIBLE;
		// retrieves the user entry from the search field
		String searchTerm = this.searchTerm.getText().toString().trim();

		// if the search field is hidden, disregard its content as filter term
		if (searchAreaHidden) {
			searchTerm = "";
		}

		// if adapter has been set...
		if (adapter != null) {
			// filters the projects for the given search term
			this.adapter.getFilter().filter(searchTerm);
		}

	}

	/**
	 * Chooses between three states. With an empty cache, the search controls are hidden and the
	 * message depends on the mode. With a non-empty cache and an adapter count of 0, a "none to
	 * show" message appears. Otherwise the message is hidden. The second branch needs a non-null
	 * adapter; without one, the exception is caught and logged.
	 */
	public final void updateEmptyState() {
		// updates the views
		try {
			// no projects to show at all
			if (projects.size() == 0) {

				searchIcon.setVisibility(View.GONE);
				searchIconWord.setVisibility(View.GONE);
				// The search area is collapsed only if it is not already GONE, so an empty list
				// cannot leave an open search field with nothing to search.
				if (searchArea.getVisibility() != View.GONE) {
					searchArea.setVisibility(View.GONE);
				}
				noProjectsText.setText(!publishedChooser ? R.string.projects_list_none_existing : R.string.projects_list_none_to_show);
				noProjectsText.setVisibility(View.VISIBLE);

			// there are projects saved
			} else {
				searchIcon.setVisibility(View.VISIBLE);
				searchIconWord.setVisibility(View.VISIBLE);
				// all projects are filtered out
				if (adapter.getCount() == 0) {
					noProjectsText.setText(R.string.projects_list_none_to_show);
					noProjectsText.setVisibility(View.VISIBLE);
				} else {
					noProjectsText.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * Resets the diary fragment held by the host by passing null to setItems; this does nothing
	 * when the fragment is detached or the host has no diary fragment.
	 */
	public final void notifyActivityProjectsChanged() {
		if (projectChangedListener != null) {
			UsersSewingDiaryFragment fragment = ((ProjectsActivity) projectChangedListener).diaryFragment;
			if (fragment != null) {
				fragment.setItems(null);
			}
		}
	}

	/**
	 * Exactly one of the four state tabs is shown active. For example, filterType 2 turns the
	 * "all" text gray, shows the normal in-progress icon and the grayed to-sew and done icons.
	 * Values outside 0..3 leave every tab unchanged.
	 */
	public final void updateFilterTabs(int filterType) {

		// highlights the selected state filter and grays out the others
		switch (filterType) {

			case 0:
				((TextView) filterViews[0]).setTextColor(getResources().getColor(R.color.colorPrimary));
				Glide.with(getContext()).load(R.drawable.project_state_todo_grayed_out).into((ImageView) filterViews[1]);
				Glide.with(getContext()).load(R.drawable.project_state_in_progress_grayed_out).into((ImageView) filterViews[2]);
				Glide.with(getContext()).load(R.drawable.project_state_done_grayed_out).into((ImageView) filterViews[3]);
				break;

			case 1:
				((TextView) filterViews[0]).setTextColor(getResources().getColor(R.color.colorGrayedOut));
				Glide.with(getContext()).load(R.drawable.project_state_todo).into((ImageView) filterViews[1]);
				Glide.with(getContext()).load(R.drawable.project_state_in_progress_grayed_out).into((ImageView) filterViews[2]);
				Glide.with(getContext()).load(R.drawable.project_state_done_grayed_out).into((ImageView) filterViews[3]);
				break;

			case 2:
				((TextView) filterViews[0]).setTextColor(getResources().getColor(R.color.colorGrayedOut));
				Glide.with(getContext()).load(R.drawable.project_state_todo_grayed_out).into((ImageView) filterViews[1]);
				Glide.with(getContext()).load(R.drawable.project_state_in_progress).into((ImageView) filterViews[2]);
				Glide.with(getContext()).load(R.drawable.project_state_done_grayed_out).into((ImageView) filterViews[3]);
				break;

			case 3:
				((TextView) filterViews[0]).setTextColor(getResources().getColor(R.color.colorGrayedOut));
				Glide.with(getContext()).load(R.drawable.project_state_todo_grayed_out).into((ImageView) filterViews[1]);
				Glide.with(getContext()).load(R.drawable.project_state_in_progress_grayed_out).into((ImageView) filterViews[2]);
				Glide.with(getContext()).load(R.drawable.project_state_done).into((ImageView) filterViews[3]);
				break;

		}

	}

	/**
	 * Reads the sort order saved for the current filterType. If that key is missing, sortOrder
	 * keeps its previous value instead of falling back to DEFAULT_ORDER. It then shows only the
	 * matching order icon and label. For example, sortOrder 0 with filterType 3 and a stored
	 * us_projectsOrderDone of 2 gives sortOrder 2, the completion icon alone visible, and a result
	 * of true. Callers can use the result to decide whether a re-sort is needed.
	 */
	public final boolean loadSortOrder() {

		int oldSort = sortOrder;

		try {
			if (filterType == 0 && SyncManager.getInstance().hasPref("us_projectsOrderAll")) {
				sortOrder = SyncManager.getInstance().getIntPref(DEFAULT_ORDER, "us_projectsOrderAll");
			} else if (filterType == 1 && SyncManager.getInstance().hasPref("us_projectsOrderToSew")) {
				sortOrder = SyncManager.getInstance().getIntPref(DEFAULT_ORDER, "us_projectsOrderToSew");
			} else if (filterType == 2 && SyncManager.getInstance().hasPref("us_projectsOrderInProgress")) {
				sortOrder = SyncManager.getInstance().getIntPref(DEFAULT_ORDER, "us_projectsOrderInProgress");
			} else if (filterType == 3 && SyncManager.getInstance().hasPref("us_projectsOrderDone")) {
				sortOrder = SyncManager.getInstance().getIntPref(DEFAULT_ORDER, "us_projectsOrderDone");
			}

			// A stored value outside 0..2 matches no case and leaves the icons and label as they
			// were.
			switch (sortOrder) {
				case 0:
					orderAZIcon.setVisibility(View.VISIBLE);
					orderChangeButtonWord.setText(R.string.projects_sort_toast_sort_abc);
					orderModificationIcon.setVisibility(View.GONE);
					orderCompletionIcon.setVisibility(View.GONE);
					break;
				case 1:
					orderAZIcon.setVisibility(View.GONE);
					orderModificationIcon.setVisibility(View.VISIBLE);
					orderChangeButtonWord.setText(R.string.projects_sort_toast_sort_date_edited);
					orderCompletionIcon.setVisibility(View.GONE);
					break;
				case 2:
					orderAZIcon.setVisibility(View.GONE);
					orderModificationIcon.setVisibility(View.GONE);
					orderCompletionIcon.setVisibility(View.VISIBLE);
					orderChangeButtonWord.setText(R.string.projects_sort_toast_sort_date_to_be_completed);
					break;
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

		return oldSort != sortOrder;

	}

	/**
	 * Fills the base format string with the filter name and the sort name. Any filterType other
	 * than 0..2 is named as "done". A sortOrder of 2 or more is named "date done" under filterType
	 * 3 and "date to be completed" otherwise. For example, filterType 1 with sortOrder 2 gives the
	 * to-sew name plus "date to be completed".
	 */
	public final void showSortToast() {

		// displays an info
		try {
			if (toast != null) toast.cancel();

			String base = getString(R.string.projects_sort_toast_base);
			String order_filter = getString(filterType == 0 ? R.string.projects_sort_toast_projects_all : (filterType == 1 ? R.string.projects_sort_toast_projects_to_sew : (filterType == 2 ? R.string.projects_sort_toast_projects_in_progress : R.string.projects_sort_toast_projects_done)));
			String order_type = getString(sortOrder == 0 ? R.string.projects_sort_toast_sort_abc : (sortOrder == 1 ? R.string.projects_sort_toast_sort_date_edited : (filterType == 3 ? R.string.projects_sort_toast_sort_date_done : R.string.projects_sort_toast_sort_date_to_be_completed)));
			String text = String.format(base, order_filter, order_type);

			toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

	}
	
	/**
	 * The status line is hidden for a null or empty list. One entry uses the singular string, and
	 * for example 5 entries format the plural string with 5. If updating fails, the text is set
	 * once more without changing visibility, and if that also fails the line is hidden.
	 */
	public final void updateCountText() {
		
		try {
			if (filteredProjects != null && filteredProjects.size() != 0) {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(filteredProjects.size() == 1
						? getString(R.string.list_entries_count_one)
						: String.format(getString(R.string.list_entries_count_multiple),
												filteredProjects.size()));
			} else {
				statusText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			try {
				statusText.setText(filteredProjects.size() == 1
						? getString(R.string.list_entries_count_one)
						: String.format(getString(R.string.list_entries_count_multiple),
										filteredProjects.size()));
			} catch (Exception e2) {
				AppResourceHolder.getInstance().logException(e2);
				if (statusText != null) statusText.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * sort=true re-sorts only the existing cache, without fetching from SyncManager, and leaves
	 * filteredProjects as it is. sort=false rebuilds the cache, sorts it and copies it into
	 * filteredProjects. In chooser mode a project is kept only if it is published, has a timestamp
	 * above 0 and has a non-null main section.
	 */
	public final void reloadProjects(boolean init, boolean sort) {
	
		try {
			if (!sort) {

				projects.clear();

				if (!publishedChooser) { // classic project list mode

					projects.addAll(SyncManager.getInstance().getProjects().values());
				} else { // chooser mode: only published projects with a timestamp and a main section

					for (Project p : SyncManager.getInstance().getProjects().values()) {

						if (p.isPublished() && p.getTimestamp() > 0L && p.getMainSection() != null) {
							projects.add(p);
						}

					}

				}

			}

			// Sorting happens before the copy below, so filteredProjects starts out in comparator
			// order.
			Collections.sort(projects, this.comparator); // sorting the completed list

			if (!sort) {
				filteredProjects.clear();
				filteredProjects.addAll(projects);
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

		// updates the status text (always)
		this.updateCountText();

		// updates the empty list helpers
		if (!init) {
			this.updateEmptyState();
		}
		
	}
	
}
