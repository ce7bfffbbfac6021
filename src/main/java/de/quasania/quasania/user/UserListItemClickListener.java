/*
 * Handles taps on the rows of a UserListFragment's list, finding the tapped entry in
 * displayedUsers by the click position. For modes 0 to 3 in choose-user mode it returns that
 * user's id as "chosenUser" with RESULT_OK and finishes the host activity. In every other case it
 * opens UserAccountActivity with the user's id as "userId".
 */
package de.quasania.quasania.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.log.AppResourceHolder;

public final class UserListItemClickListener implements AdapterView.OnItemClickListener
{
    public final UserListFragment fragment;

    /**
     * mode is fixed at construction, while chooseUserMode is read from the fragment at each click.
     */
    public final int mode;

    public UserListItemClickListener(UserListFragment fragmentParam, int modeParam)
    {
        mode = modeParam;
        fragment = fragmentParam;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (fragment.chooseUserMode) {
                    // return the chosen user to the calling activity
                    try {
                        Intent result = new Intent();
                        result.putExtra("chosenUser", ((UserListEntry) fragment.displayedUsers.get(i)).user.id);
                        fragment.getActivity().setResult(Activity.RESULT_OK, result);
                        fragment.getActivity().finish();
                    }
                    catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                }
                else {
                    Intent account = new Intent(fragment.getActivity(), UserAccountActivity.class);
                    Bundle activityData = new Bundle();
                    activityData.putInt("userId", ((UserListEntry) fragment.displayedUsers.get(i)).user.id);
                    account.putExtras(activityData);
                    fragment.startActivity(account);
                }
                break;
            default:
                // Other modes always open the profile, even in choose-user mode; exceptions here
                // are not caught.
                Intent account = new Intent(fragment.getActivity(), UserAccountActivity.class);
                Bundle activityData = new Bundle();
                activityData.putInt("userId", ((UserListEntry) fragment.displayedUsers.get(i)).user.id);
                account.putExtras(activityData);
                fragment.startActivity(account);
                break;
        }
    }
}
