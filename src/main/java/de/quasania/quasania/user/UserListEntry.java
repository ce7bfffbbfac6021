/*
 * Pairs a User with its saved time and a distance slot, and orders entries for a UserListFragment.
 * The distance comes first, ascending, while proximity search has results; then, in list mode 1,
 * the newest savedTime comes first; last comes the display name, ignoring case. Each rule applies
 * only when both values are present and differ, otherwise the next rule decides.
 */
package de.quasania.quasania.user;

import app.log.AppResourceHolder;

public final class UserListEntry implements Comparable
{
    public final User user;

    /**
     * Starts as null, and a null distance on either side skips the distance rule.
     */
    public Double distance;

    public final UserListFragment fragment;

    public final Long savedTime;

    public UserListEntry(UserListFragment fragmentParam, User userParam, Long savedTimeParam)
    {
        fragment = fragmentParam;
        user = userParam;
        savedTime = savedTimeParam;
        distance = null;
    }

    @Override
    public final int compareTo(Object otherObject)
    {
        UserListEntry otherUser = (UserListEntry)otherObject;

        // sort by distance only while the proximity search has results
        boolean sortByDistance = false;
        try {
            sortByDistance = fragment.proximitySearch.isChecked() && fragment.distancesByUserId != null && fragment.distancesByUserId.size() > 0;
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        try {
            if (sortByDistance && distance != null && otherUser.distance != null && !distance.equals(otherUser.distance)) {
                return distance.compareTo(otherUser.distance);
            }

            // Comparing other to this reverses the order, so savedTime 200 sorts before 100.
            if (fragment.listMode == 1 && savedTime != null && otherUser.savedTime != null && !savedTime.equals(otherUser.savedTime)) {
                return otherUser.savedTime.compareTo(savedTime);
            }

            return this.user.getDisplayName().toLowerCase().compareTo(otherUser.user.getDisplayName().toLowerCase());
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        // Any exception, such as a null display name, makes the two entries count as equal.
        return 0;
    }
}
