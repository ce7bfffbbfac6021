/*
 * Handles clicks on the public sewing diary controls, with action picking the control. Action 0
 * opens the favourites screen, 1 toggles the search area, and 2, 3, 4 and any other value switch
 * to sort modes 0, 1, 2 and 3. A sort switch does nothing when that mode is already active. It is
 * refused with a toast when the device is offline or while the fragment's loadingGuard is set.
 * Otherwise it updates the four sort icons, clears preselectedItems, calls setSortMode and shows
 * the sort toast.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

import de.quasania.quasania.R;

public final class PublicSewingDiaryClickListener implements View.OnClickListener {

    public final int action;
    public final PublicSewingDiaryFragment fragment;

    public PublicSewingDiaryClickListener(final PublicSewingDiaryFragment fragment, final int action) {
        this.action=action;
        this.fragment=fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Inactive drawables for the random, followed-users and popular icons and the community
        // icon's off state. Each sort case loads an active drawable only into its own icon and
        // these into the other three.
        final Integer falseResource = R.drawable.random_inactive;
        final Integer followResource = R.drawable.like_heart_inactive;
        final Integer sortResource = R.drawable.popular_inactive;
        final Integer preselectedItemsResource = R.drawable.public_sewing_item_published_no;
        switch(this.action) {
            case 0:
                try {
                    // The favourites screen opens only when online and is started from the
                    // fragment with editRequestCode, so its result goes to the fragment; any
                    // exception is logged.
                    if(!AppUtils.getInstance().isOnline()) {
                        Toast.makeText(this.fragment.getContext(), R.string.fail_check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        this.fragment.startActivityForResult(new Intent(this.fragment.getContext(), PublicSiewingDiaryItemFavoritesActivity.class), this.fragment.editRequestCode);
                    }
                }
                catch(final Exception exception) {
                    AppResourceHolder.getInstance().logException(exception);
                }
                break;
            case 1:
                // Any state other than VISIBLE, including INVISIBLE, shows the search area;
                // VISIBLE hides it as GONE.
                if(this.fragment.searchArea.getVisibility()!=View.VISIBLE) {
                    this.fragment.searchArea.setVisibility(View.VISIBLE);
                }
                else {
                    this.fragment.searchArea.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Action 2 selects mode 0 with the community icon active.
                if(this.fragment.sortMode!=0) {
                    // Being offline blocks the change before loadingGuard is checked, leaving the
                    // mode and all icons unchanged.
                    if(!AppUtils.getInstance().isOnline()) {
                        Toast.makeText(this.fragment.getContext(), R.string.fail_check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // While loadingGuard is set the change is refused with a retry toast;
                        // FetchDiaryItemsTask clears the guard once its result has been handled.
                        if(!this.fragment.loadingGuard.get()) {
                            Glide.with(this.fragment.getContext()).load(R.drawable.public_sewing_item_published_yes).into(this.fragment.communitySortView);
                            Glide.with(this.fragment.getContext()).load(falseResource).into(this.fragment.randomSortView);
                            Glide.with(this.fragment.getContext()).load(followResource).into(this.fragment.followedUsersSortView);
                            Glide.with(this.fragment.getContext()).load(sortResource).into(this.fragment.popularSortView);
                            // preselectedItems is nulled before setSortMode runs, so it is already
                            // cleared when the new mode is applied.
                            this.fragment.preselectedItems=null;
                            this.fragment.setSortMode(0);
                            this.fragment.showSortToast();
                        }
                        else {
                            Toast.makeText(this.fragment.getContext(), R.string.public_sewing_diary_already_fetching_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 3:
                // Action 3 selects mode 1 with the random icon active.
                if(this.fragment.sortMode!=1) {
                    if(!AppUtils.getInstance().isOnline()) {
                        Toast.makeText(this.fragment.getContext(), R.string.fail_check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(!this.fragment.loadingGuard.get()) {
                            Glide.with(this.fragment.getContext()).load(preselectedItemsResource).into(this.fragment.communitySortView);
                            Glide.with(this.fragment.getContext()).load(R.drawable.random).into(this.fragment.randomSortView);
                            Glide.with(this.fragment.getContext()).load(followResource).into(this.fragment.followedUsersSortView);
                            Glide.with(this.fragment.getContext()).load(sortResource).into(this.fragment.popularSortView);
                            this.fragment.preselectedItems=null;
                            this.fragment.setSortMode(1);
                            this.fragment.showSortToast();
                        }
                        else {
                            Toast.makeText(this.fragment.getContext(), R.string.public_sewing_diary_already_fetching_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 4:
                // Action 4 selects mode 2 with the followed-users heart active.
                if(this.fragment.sortMode!=2) {
                    if(!AppUtils.getInstance().isOnline()) {
                        Toast.makeText(this.fragment.getContext(), R.string.fail_check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(!this.fragment.loadingGuard.get()) {
                            Glide.with(this.fragment.getContext()).load(preselectedItemsResource).into(this.fragment.communitySortView);
                            Glide.with(this.fragment.getContext()).load(falseResource).into(this.fragment.randomSortView);
                            Glide.with(this.fragment.getContext()).load(R.drawable.like_heart).into(this.fragment.followedUsersSortView);
                            Glide.with(this.fragment.getContext()).load(sortResource).into(this.fragment.popularSortView);
                            this.fragment.preselectedItems=null;
                            this.fragment.setSortMode(2);
                            this.fragment.showSortToast();
                        }
                        else {
                            Toast.makeText(this.fragment.getContext(), R.string.public_sewing_diary_already_fetching_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                // Any action other than 0 to 4 selects mode 3 with the popular icon active.
                if(this.fragment.sortMode!=3) {
                    if(!AppUtils.getInstance().isOnline()) {
                        Toast.makeText(this.fragment.getContext(), R.string.fail_check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(!this.fragment.loadingGuard.get()) {
                            Glide.with(this.fragment.getContext()).load(preselectedItemsResource).into(this.fragment.communitySortView);
                            Glide.with(this.fragment.getContext()).load(falseResource).into(this.fragment.randomSortView);
                            Glide.with(this.fragment.getContext()).load(followResource).into(this.fragment.followedUsersSortView);
                            Glide.with(this.fragment.getContext()).load(R.drawable.popular).into(this.fragment.popularSortView);
                            this.fragment.preselectedItems=null;
                            this.fragment.setSortMode(3);
                            this.fragment.showSortToast();
                        }
                        else {
                            Toast.makeText(this.fragment.getContext(), R.string.public_sewing_diary_already_fetching_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        }
    }

}
