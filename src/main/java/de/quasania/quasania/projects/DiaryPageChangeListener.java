/*
 * Saves the project page the user swipes away from in SwipableProjectActivity's ViewPager.
 * currentPage remembers the previously selected page, starting at 0. On each selection, the
 * fragment on that page is saved if it has a pendingMessage not yet in activity.visitedProjects.
 * That message is then recorded, so later swipes away from the same project do not save it again.
 */
package de.quasania.quasania.projects;

import androidx.viewpager.widget.ViewPager;

import app.log.AppResourceHolder;
import app.views.FragmentListPagerAdapter;

public final class DiaryPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SwipableProjectActivity activity;
    public int currentPage;

    public DiaryPageChangeListener(SwipableProjectActivity activity) {
        this.activity = activity;
        this.currentPage = 0;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        SwipableProjectActivity activity = this.activity;
        try {
            if (activity.viewPager.getAdapter() != null) {
                // currentPage still points at the page being left. It is updated only after the
                // try, even when an exception was logged, so the next selection checks this page.
                ProjectFragment lastProjectFragment = (ProjectFragment) ((FragmentListPagerAdapter) activity.viewPager.getAdapter()).getItem(currentPage);
                if (lastProjectFragment.pendingMessage != null && !activity.visitedProjects.contains(lastProjectFragment.pendingMessage)) {
                    lastProjectFragment.saveProject(false, null);
                    activity.visitedProjects.add(lastProjectFragment.pendingMessage);
                }
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        currentPage = position;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}
