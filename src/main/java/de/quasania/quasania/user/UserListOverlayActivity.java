/*
 * Shows a single UserListFragment chosen in onCreate from the "mode" extra, placed directly into
 * android.R.id.content without a layout of its own.
 */
package de.quasania.quasania.user;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import base.ActivityHost;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import androidx.fragment.app.FragmentTransaction;

public class UserListOverlayActivity extends ActivityHost implements ModeChangeListener {
    /**
     * Stays 0 when the intent has no mode extra.
     */
    public int mode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (getIntent() != null) {
                if (getIntent().hasExtra("mode")) {
                    mode = getIntent().getIntExtra("mode", 0);
                }
            }

            switch (mode) {
                case 0:
                    // Mode 0 shows the ids in "userList" under "headerText"; "highlight" is passed
                    // only when present, and null otherwise.
                    UserListFragment listFragment = UserListFragment.newHighlightedListInstance(getIntent().getIntegerArrayListExtra("userList"), getIntent().getStringExtra("headerText"), getIntent().hasExtra("highlight") ? getIntent().getIntegerArrayListExtra("highlight") : null);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(android.R.id.content, listFragment);
                    transaction.commit();
                    break;
                case 1:
                    // Mode 1 shows the list built with newInstance(4, false), ignoring the list
                    // and header extras.
                    listFragment = UserListFragment.newInstance(4, false);
                    fragmentManager = getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(android.R.id.content, listFragment);
                    transaction.commit();
                    break;
                default:
                    // Any other mode closes the screen, since no fragment is added.
                    finish();
                    break;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onModeChanged(int mode) {
    }
}
