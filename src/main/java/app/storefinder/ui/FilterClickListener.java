/*
 * Toggles one of four store-category filters on the store search screen when its icon is tapped.
 * It writes the new state straight into the shared StoreSearchActivity flags and swaps the icon
 * through Glide. Each accepted tap flips the matching flag, loads the enabled or disabled drawable
 * into that filter's image view, then calls updateSearch so the results follow the new flags. A
 * guard refuses to switch off the last active filter, and it counts the map filter alongside the
 * four categories.
 */
package app.storefinder.ui;

import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.storefinder.StoreSearchActivity;

public final class FilterClickListener implements View.OnClickListener {

    /**
     * Activity whose public filter flags, filter image views and updateSearch this listener reads
     * and changes directly.
     */
    public final StoreSearchActivity activity;
    /**
     * Selects the category: 0 sewing machine, 1 fabric, 2 haberdashery. Any other value, negative
     * ones included, falls to the course branch.
     */
    public final int filterIndex;

	public FilterClickListener(StoreSearchActivity activity, int filterIndex) {
        this.filterIndex = filterIndex;
        this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
        StoreSearchActivity act = activity;

		switch(filterIndex) {

            case 0:

                // sewing machine
                if (!act.mapFilterEnabled && act.sewingMachineEnabled && !act.fabricEnabled && !act.haberdasheryEnabled && !act.courseEnabled) {
                    Toast.makeText(act, R.string.storefinder_filter_toast_at_least_one, Toast.LENGTH_LONG).show();
                } else {

                    // The flag is changed before updateSearch runs, so the search sees the new
                    // state, and the icon drawable always mirrors the flag.
                    if (act.sewingMachineEnabled) {
                        act.sewingMachineEnabled = false;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_sewing_machine_disabled).into(act.sewingMachineFilter);
                    } else {
                        act.sewingMachineEnabled = true;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_sewing_machine).into(act.sewingMachineFilter);
                    }

                    // Runs only after a successful toggle. A refused tap leaves the flags, icons
                    // and results untouched.
                    act.updateSearch();
                }

                break;
            case 1:

                // fabric
                if (!act.mapFilterEnabled && !act.sewingMachineEnabled && act.fabricEnabled && !act.haberdasheryEnabled && !act.courseEnabled) {
                    Toast.makeText(act, R.string.storefinder_filter_toast_at_least_one, Toast.LENGTH_LONG).show();
                } else {

                    if (act.fabricEnabled) {
                        act.fabricEnabled = false;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_fabrics_disabled).into(act.fabricFilter);
                    } else {
                        act.fabricEnabled = true;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_fabrics).into(act.fabricFilter);
                    }

                    act.updateSearch();
                }

                break;
            case 2:

                // haberdashery
                if (!act.mapFilterEnabled && !act.sewingMachineEnabled && !act.fabricEnabled && act.haberdasheryEnabled && !act.courseEnabled) {
                    Toast.makeText(act, R.string.storefinder_filter_toast_at_least_one, Toast.LENGTH_LONG).show();
                } else {

                    if (act.haberdasheryEnabled) {
                        act.haberdasheryEnabled = false;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_haberdashery_disabled).into(act.haberdasheryFilter);
                    } else {
                        act.haberdasheryEnabled = true;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_haberdashery).into(act.haberdasheryFilter);
                    }

                    act.updateSearch();
                }

                break;
            // Reached for every index other than 0, 1 or 2.
            default:

                // course
                if (!act.mapFilterEnabled && !act.sewingMachineEnabled && !act.fabricEnabled && !act.haberdasheryEnabled && act.courseEnabled) {
                    Toast.makeText(act, R.string.storefinder_filter_toast_at_least_one, Toast.LENGTH_LONG).show();
                } else {

                    if (act.courseEnabled) {
                        act.courseEnabled = false;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_course_disabled).into(act.courseFilter);
                    } else {
                        act.courseEnabled = true;
                        com.bumptech.glide.Glide.with(act).load(R.drawable.icon_course).into(act.courseFilter);
                    }

                    act.updateSearch();
                }

                break;
		}
	}
}
