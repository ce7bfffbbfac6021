/*
 * Page change handler shared by three pagers and picked by action. Action 0 updates the intro
 * screen's current page, dots and buttons, and action 1 tells each diary item fragment whether it
 * is the selected one. Any other value switches the tab markers and edit controls of a user
 * account screen. Only onPageSelected does anything, and it casts host to the activity type its
 * action expects.
 */
package app.auth;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.IntroScreenActivity;
import de.quasania.quasania.projects.SwipableDiaryItemsActivity;
import de.quasania.quasania.projects.SwipableDiaryItemFragment;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.views.DottedProgress;

import app.log.AppResourceHolder;
import app.sync.SyncManager;

public final class PagerChangeListener implements ViewPager.OnPageChangeListener {

    public final FragmentActivity host;
    public final int action;

    public PagerChangeListener(FragmentActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        if (action == 0) {
            IntroScreenActivity activity = (IntroScreenActivity) host;

            DottedProgress dottedProgress = activity.dottedProgress;

            activity.currentPage = position;

            dottedProgress.setProgress(position);

            // show the back button again if it is hidden
            if (activity.isReminderMode && activity.backButton.getVisibility() == View.GONE) {
                activity.backButton.setVisibility(View.VISIBLE);
            }

            // changing the next button text on the last page
            if (activity.currentPage == activity.introPages.size() - 1) {
                activity.forwardButton.setText(R.string.close_button);
            }

            if (activity.currentPage < activity.introPages.size() - 1) {
                activity.forwardButton.setText(R.string.next_button);
            }

            if (activity.currentPage == 0) {
                activity.backButton.setVisibility(View.GONE);
            }
        } else if (action == 1) {
            try {
                // For three fragments and position 1, setOffline receives false, true, false in
                // that order. A host of another type or a failure in any fragment is logged, and
                // the remaining fragments are skipped.
                for (int i = 0; i < ((SwipableDiaryItemsActivity) host).itemFragments.size(); i++) {
                    ((SwipableDiaryItemFragment) ((SwipableDiaryItemsActivity) host).itemFragments.get(i)).setOffline(position == i);
                }
            } catch (Exception exc) {
                AppResourceHolder.getInstance().logException(exc);
            }
        } else {
            try {
                // Position 0 shows the diary tab views and hides the profile views, and position 1
                // does the opposite. Any other position leaves them as they are.
                if (position != 0) {
                    if (position != 1) {
                        // do nothing
                    } else {
                        ((UserAccountActivity) host).diaryTabView.setVisibility(View.GONE);
                        ((UserAccountActivity) host).diaryTabWordView.setVisibility(View.GONE);
                        ((UserAccountActivity) host).profileTabView.setVisibility(View.VISIBLE);
                        ((UserAccountActivity) host).profileTabWordView.setVisibility(View.VISIBLE);
                    }

                } else {
                    ((UserAccountActivity) host).diaryTabView.setVisibility(View.VISIBLE);
                    ((UserAccountActivity) host).diaryTabWordView.setVisibility(View.VISIBLE);
                    ((UserAccountActivity) host).profileTabView.setVisibility(View.GONE);
                    ((UserAccountActivity) host).profileTabWordView.setVisibility(View.GONE);
                }

                // The edit controls appear only when the shown user's id equals the current user's
                // id and position 0 is selected. On any other tab, or on another user's profile,
                // they are hidden. An exception from the casts or the user lookups is logged.
                if (((UserAccountActivity) host).user.getId() == SyncManager.getInstance().getCurrentUser().getId()) {
                    if (position != 0) {
                        // no editing on the other tabs
                        ((UserAccountActivity) host).editPencilView.setVisibility(View.GONE);
                        ((UserAccountActivity) host).editPencilWordView.setVisibility(View.GONE);
                    } else {
                        // edit on the first tab of your own profile
                        ((UserAccountActivity) host).editPencilView.setVisibility(View.VISIBLE);
                        ((UserAccountActivity) host).editPencilWordView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // visit the profile of another user and don't edit
                    ((UserAccountActivity) host).editPencilView.setVisibility(View.GONE);
                    ((UserAccountActivity) host).editPencilWordView.setVisibility(View.GONE);
                }
            } catch (Exception exc) {
                AppResourceHolder.getInstance().logException(exc);
            }
        }
    }
}
