/*
 * Handles taps in the store filter dialog. Indices 0 to 3 toggle one letter in the fragment's
 * selectedFilters string and swap the matching icon between its normal and disabled drawable, 4
 * saves, and 5 or any other index closes the dialog. Selection state lives only in the fragment
 * until save, which copies the string to the activity, stores it as a per-user preference and
 * refreshes the markers.
 */
package app.storefinder.ui;

import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.storefinder.StoreFinderActivity;

import app.sync.SyncManager;
import app.text.StringBuilderHelper;

/**
 * Toggles the store filter letters (s = sewing machines, f = fabrics, h = haberdashery, c = courses).
 * Without AND filtering the last remaining filter cannot be removed.
 */
public final class FilterToggleListener implements View.OnClickListener {
	/**
	 * Fixed at construction; StoreFilterFragment creates one listener for each index from 0 to 5.
	 */
	public final int index;
	public final StoreFilterFragment fragment;

	public FilterToggleListener(StoreFilterFragment storeFilterFragment, int i) {
		this.index = i;
		this.fragment = storeFilterFragment;
	}

	@Override
	public final void onClick(View view) {
		int i = this.index;
		StoreFilterFragment storeFilterFragment = this.fragment;
		switch (i) {
			case 0:
				if (storeFilterFragment.selectedFilters.contains("s")) {
					// Example with mapUseAndFilter false: "s" stays "s" and the toast shows, while
					// "sf" becomes "f". With mapUseAndFilter true the string may become empty.
					if (storeFilterFragment.mapUseAndFilter || storeFilterFragment.selectedFilters.length() != 1) {
						Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_sewing_machine_disabled).into(storeFilterFragment.sewingMachineIcon);
						// replace drops every occurrence of the letter, so a duplicated letter is
						// cleared in one tap.
						storeFilterFragment.selectedFilters = storeFilterFragment.selectedFilters.replace("s", "");
						return;
					}
					Toast.makeText(storeFilterFragment.getContext(), R.string.storefinder_filter_toast_at_least_one, 1).show();
					return;
				}
				// A missing letter means not selected, so this tap selects it and switches the
				// icon back to its enabled drawable.
				Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_sewing_machine).into(storeFilterFragment.sewingMachineIcon);
				storeFilterFragment.selectedFilters = StringBuilderHelper.concat(new StringBuilder(), storeFilterFragment.selectedFilters, "s");
				return;
			case 1:
				if (storeFilterFragment.selectedFilters.contains("f")) {
					if (storeFilterFragment.mapUseAndFilter || storeFilterFragment.selectedFilters.length() != 1) {
						Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_fabrics_disabled).into(storeFilterFragment.fabricIcon);
						storeFilterFragment.selectedFilters = storeFilterFragment.selectedFilters.replace("f", "");
						return;
					}
					Toast.makeText(storeFilterFragment.getContext(), R.string.storefinder_filter_toast_at_least_one, 1).show();
					return;
				}
				Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_fabrics).into(storeFilterFragment.fabricIcon);
				storeFilterFragment.selectedFilters = StringBuilderHelper.concat(new StringBuilder(), storeFilterFragment.selectedFilters, "f");
				return;
			case 2:
				if (storeFilterFragment.selectedFilters.contains("h")) {
					if (storeFilterFragment.mapUseAndFilter || storeFilterFragment.selectedFilters.length() != 1) {
						Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_haberdashery_disabled).into(storeFilterFragment.haberdasheryIcon);
						storeFilterFragment.selectedFilters = storeFilterFragment.selectedFilters.replace("h", "");
						return;
					}
					Toast.makeText(storeFilterFragment.getContext(), R.string.storefinder_filter_toast_at_least_one, 1).show();
					return;
				}
				Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_haberdashery).into(storeFilterFragment.haberdasheryIcon);
				storeFilterFragment.selectedFilters = StringBuilderHelper.concat(new StringBuilder(), storeFilterFragment.selectedFilters, "h");
				return;
			case 3:
				if (storeFilterFragment.selectedFilters.contains("c")) {
					if (storeFilterFragment.mapUseAndFilter || storeFilterFragment.selectedFilters.length() != 1) {
						Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_course_disabled).into(storeFilterFragment.courseIcon);
						storeFilterFragment.selectedFilters = storeFilterFragment.selectedFilters.replace("c", "");
						return;
					}
					Toast.makeText(storeFilterFragment.getContext(), R.string.storefinder_filter_toast_at_least_one, 1).show();
					return;
				}
				Glide.with(storeFilterFragment.getContext()).load(R.drawable.icon_course).into(storeFilterFragment.courseIcon);
				storeFilterFragment.selectedFilters = StringBuilderHelper.concat(new StringBuilder(), storeFilterFragment.selectedFilters, "c");
				return;
			case 4:
				// listener is null after onDetach; then nothing is saved and the dialog only
				// closes.
				UserSaveTask userSaveTask = storeFilterFragment.listener;
				if (userSaveTask != null) {
					String filters = storeFilterFragment.selectedFilters;
					// The cast requires the attached UserSaveTask to be a StoreFinderActivity; any
					// other implementor throws ClassCastException here.
					StoreFinderActivity storeFinderActivity = (StoreFinderActivity) userSaveTask;
					storeFinderActivity.storeFilters = filters;
					// The string is stored under us_storeFilters for the current user before the
					// markers refresh, so the choice outlives this dialog.
					SyncManager.getInstance().putPrefForUser(filters, "us_storeFilters");
					storeFinderActivity.updateMarkers();
				}
				storeFilterFragment.dismiss();
				return;
			// Cancel (index 5) lands here and dismisses without touching the activity, so any
			// toggles made since opening are dropped.
			default:
				int action = StoreFilterFragment.DEFAULT_ACTION;
				storeFilterFragment.dismiss();
				return;
		}
	}
}
