/*
 * Subclass of SectionsPagerAdapter that only passes the FragmentManager to its constructor.
 */
package de.quasania.quasania.user;

import androidx.fragment.app.FragmentManager;

import app.views.SectionsPagerAdapter;

public final class UserPagerAdapter extends SectionsPagerAdapter
{
    public UserPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }
}
