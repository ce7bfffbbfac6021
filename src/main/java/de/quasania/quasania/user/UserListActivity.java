/*
 * Shows users in pager tabs backed by UserListFragment instances. setupTabs builds the pager
 * during onCreate and records each tab's index in tabPositions. onStart then reads those indexes
 * to jump to a tab requested by the "openTab" extra, and can forward an "openUser" id to
 * UserAccountActivity. Mode change callbacks refresh one of the two favorite fragments kept in
 * fields.
 */
package de.quasania.quasania.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.quasania.quasania.R;

import app.account2.SyncSession;
import base.ActivityHost;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.SectionsPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListActivity extends ActivityHost implements ModeChangeListener, PreloadDefaults {

    /**
     * Maps "wholeCommunity", "iAmFavorite" and "myFavorites" to tab indexes; it stays null until
     * setupTabs runs.
     */
    public HashMap tabPositions;

    public ViewPager viewPager;
    public UserListFragment loveInFragment;
    public UserListFragment loveOutFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            try {
                SyncSession.getLoginSession().initContext(getApplicationContext());
            } catch (Exception ignored) {
            }

            // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            setContentView(R.layout.activity_user_list);

            // Ad
            RelativeLayout ad = findViewById(R.id.user_list_activity_ad);
            AppUtils.getInstance().showAd(this, ad, getString(R.string.ad_admob_user_list_activity), null);

            viewPager = findViewById(R.id.user_list_viewpager);

            // Defaults to 1. Only mode 2 adds the whole-community tab; every other value yields
            // just the two favorite tabs.
            int mode = 1;
            if (getIntent().hasExtra("mode")) {
                mode = getIntent().getIntExtra("mode", 1);
            }

            boolean chooseUser = getIntent().hasExtra("chooseUser") && getIntent().getBooleanExtra("chooseUser", false);
            setupTabs(viewPager, mode, chooseUser);
            TabLayout tabLayout = findViewById(R.id.user_list_tabs);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            SyncSession.getLoginSession().initContext(getApplicationContext());
        } catch (Exception ignored) {
        }
        try {
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        try {
            if (getIntent() != null) {
                if (getIntent().hasExtra("openTab")) {
                    // Keys must match those written in setupTabs. An unknown openTab value leaves
                    // the current tab. The extra is removed afterwards, so a later onStart does
                    // not jump again.
                    if ("openTabIamFavorite".equals(getIntent().getStringExtra("openTab"))) {
                        viewPager.setCurrentItem(((Integer) tabPositions.get("iAmFavorite")).intValue());
                    } else if ("openTabMyFavorites".equals(getIntent().getStringExtra("openTab"))) {
                        viewPager.setCurrentItem(((Integer) tabPositions.get("myFavorites")).intValue());
                    }
                    getIntent().removeExtra("openTab");
                }
                // Opens the profile only for an id other than -1 that SyncManager resolves to a
                // user. The extra is removed after starting, so it fires once; if the start
                // throws, the extra is kept and tried again on the next onStart.
                if (getIntent().hasExtra("openUser") && getIntent().getIntExtra("openUser", -1) != -1 && SyncManager.getInstance().getUser(getIntent().getIntExtra("openUser", -1)) != null) {
                    try {
                        Intent intent = new Intent(this, UserAccountActivity.class);
                        Bundle data = new Bundle();
                        data.putInt("userId", getIntent().getIntExtra("openUser", -1));
                        intent.putExtras(data);
                        startActivity(intent);
                        getIntent().removeExtra("openUser");
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    public final void setupTabs(ViewPager viewPager, int mode, boolean chooseUser) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        tabPositions = new HashMap();
        // counter hands out indexes in insertion order: mode 2 gives wholeCommunity 0, iAmFavorite
        // 1 and myFavorites 2; otherwise iAmFavorite gets 0 and myFavorites 1.
        int counter = 0;
        if (mode == 2) {
            // everyone
            tabPositions.put("wholeCommunity", counter++);
            adapter.addFragment(UserListFragment.newInstance(2, chooseUser), getString(R.string.user_list_whole_community));
        }

        tabPositions.put("iAmFavorite", counter++);
        ArrayList<Integer> highlights = null;
        if (getIntent() != null) {
            if (getIntent().hasExtra("highlight")) {
                highlights = getIntent().getIntegerArrayListExtra("highlight");
            }
        }
        // This fragment is built by hand instead of through newInstance so the optional highlight
        // list can be added; the list is passed only when it is non-empty.
        loveInFragment = new UserListFragment();
        Bundle args = new Bundle();
        if (highlights != null && highlights.size() > 0) {
            args.putIntegerArrayList("highlight", highlights);
        }
        args.putInt("listMode", 1);
        args.putBoolean("chooseUserMode", chooseUser);
        loveInFragment.setArguments(args);
        adapter.addFragment(loveInFragment, getString(R.string.user_list_love_in));

        tabPositions.put("myFavorites", counter++);
        loveOutFragment = UserListFragment.newInstance(0, chooseUser);
        adapter.addFragment(loveOutFragment, getString(R.string.user_list_love_out));

        // The adapter is set after all fragments are added, and onCreate calls setupWithViewPager
        // only after this method, so the tabs pick up every title.
        viewPager.setAdapter(adapter);
    }

    @Override
    public final void onModeChanged(int mode) {
        try {
            if (mode == 1) {
                loveOutFragment.refreshList();
            } else if (mode == 0) {
                loveInFragment.refreshList();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
