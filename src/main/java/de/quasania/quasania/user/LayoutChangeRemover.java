/*
 * Holds a UserListFragment and a step number, and on its layout callback unregisters itself from
 * that fragment's listView.
 */
package de.quasania.quasania.user;

import android.view.View;

/**
 * One-shot listener: it removes itself from listView on the first layout change it receives.
 */
public final class LayoutChangeRemover implements View.OnLayoutChangeListener
{
    /**
     * The fragment's listView must be non-null when the callback fires, since it is dereferenced
     * without a check.
     */
    public final UserListFragment fragment;

    public final int step;

    public LayoutChangeRemover(UserListFragment fragmentParam, int stepParam)
    {
        super();
        step = stepParam;
        fragment = fragmentParam;
    }

    @Override
    public final void onLayoutChange(View p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9)
    {
        // The switch selects on step, but every branch, default included, makes the same removal
        // call, so step does not change what happens.
        switch (this.step) {
            case 0:
                fragment.listView.removeOnLayoutChangeListener(this);
                break;
            case 1:
                fragment.listView.removeOnLayoutChangeListener(this);
                break;
            case 2:
                fragment.listView.removeOnLayoutChangeListener(this);
                break;
            case 3:
                fragment.listView.removeOnLayoutChangeListener(this);
                break;
            default:
                fragment.listView.removeOnLayoutChangeListener(this);
                break;
        }
    }
}
