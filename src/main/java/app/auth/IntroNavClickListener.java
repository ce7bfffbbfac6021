/*
 * Click handler for the intro screen's forward button (action 0) or back button (any other
 * action). It keeps the activity's currentPage, dot progress and pager position in step.
 */
package app.auth;

import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.IntroScreenActivity;

public final class IntroNavClickListener implements View.OnClickListener {

    public final IntroScreenActivity activity;
    public final int action;

    public IntroNavClickListener(IntroScreenActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            // With four pages the last index is 3: forward on page 3 closes the intro, while
            // forward on page 1 moves to page 2.
            if (activity.currentPage == activity.introPages.size() - 1) {
                // last page: close the intro
                activity.finish();
            } else {
                // increment current page
                activity.currentPage += 1;

                activity.dottedProgress.setProgress(activity.currentPage);

                // show the page
                activity.viewPager.setCurrentItem(activity.currentPage);
            }
        } else {
            // go back one page
            activity.currentPage -= 1;

            activity.dottedProgress.setProgress(activity.currentPage);

            // Going back always leaves the last page, so the forward label is set back to the next
            // text.
            activity.forwardButton.setText(R.string.next_button);

            // show the page
            activity.viewPager.setCurrentItem(activity.currentPage);
        }
    }
}
