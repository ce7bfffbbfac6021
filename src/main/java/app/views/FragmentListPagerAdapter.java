/*
 * Pager adapter whose pages are fragments held in a list in insertion order; getCount and getItem
 * read that list and addFragment appends to it.
 */
package app.views;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {

    public final ArrayList fragments;
    public boolean suppressDestroy = false;
    public FragmentListPagerAdapter(FragmentManager fm, boolean suppressDestroy) {
        super(fm);
        this.fragments = new ArrayList();
        this.suppressDestroy = suppressDestroy;
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final Fragment getItem(int pos) {
        return (Fragment) this.fragments.get(pos);
    }

    public final void addFragment(Fragment fragment)
    {
        // Only appends; no change notification is sent from here.
        this.fragments.add(fragment);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        // With suppressDestroy set, the base destroyItem, which detaches the page's fragment, is
        // skipped, so pages moved out of range stay attached.
        if(this.suppressDestroy)
            return;
        else
            super.destroyItem(container, position, object);
    }
}
