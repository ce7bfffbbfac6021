/*
 * Hosts the messaging screen, a tab pager with a messages tab and a notifications tab. onCreate
 * reads a shared image file and shared text from the launching intent before building the pager,
 * because setupPager uses them to decide which tabs appear and what the messages tab receives. The
 * messages tab is left out when chat is disabled, and the notifications tab when something is
 * being shared. On resume the activity may close itself when an update is required or a sync is
 * overdue, and it cancels notifications whose ids the sync manager holds.
 */
package de.quasania.quasania.messaging;

import android.app.NotificationManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import base.ActivityHost;

import de.quasania.quasania.R;

import app.sync.AppUtils;
import app.sync.SyncManager;

import java.io.File;
import java.util.HashSet;

import adapters.MessengerFragment;
import adapters.NotificationsFragment;

import app.core.PreloadDefaults;

import app.views.SectionsPagerAdapter;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

public class MessagingActivity extends ActivityHost implements PreloadDefaults {
    public ViewPager pager;
    public MessengerFragment messagesFragment;
    /**
     * Set in onCreate from the imageUri and textText extras; both stay null when the activity was
     * not opened to share something.
     */
    public File imageFile = null;
    public String sharedText = null;

    public final void setupPager(ViewPager pager) {
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        if (!SyncManager.getInstance().isChatDisabled()) {
            File file = imageFile;
            String text = sharedText;
            BaseBundle extras = getIntent().getExtras();
            Integer openChat;
            // openChat is forwarded only if the extra is present and the sync manager knows a chat
            // with that id; otherwise the messages tab opens without one.
            if (getIntent() != null && getIntent().hasExtra("openChat")
                    && SyncManager.getInstance().getChat(getIntent().getIntExtra("openChat", -1)) != null) {
                openChat = getIntent().getIntExtra("openChat", -1);
            } else {
                openChat = null;
            }
            MessengerFragment fragment = new MessengerFragment();
            Bundle bundle = new Bundle();
            if (file != null) {
                // The shared image and text reach the messages tab as serializable arguments under
                // the keys image and text.
                bundle.putSerializable("image", file);
            }
            if (text != null) {
                bundle.putSerializable("text", text);
            }
            // Forward the shared-content extras only when text is being shared
            if (text != null && extras != null) {
                if (extras.containsKey("linkUser")) {
                    bundle.putInt("linkUser", extras.getInt("linkUser"));
                }
                if (extras.containsKey("chosenProjectId")) {
                    bundle.putInt("chosenProjectId", extras.getInt("chosenProjectId"));
                }
                if (extras.containsKey("chosenProjectPhoto")) {
                    bundle.putInt("chosenProjectPhoto", extras.getInt("chosenProjectPhoto"));
                }
                if (extras.containsKey("chosenProjectIdentifier")) {
                    bundle.putString("chosenProjectIdentifier", extras.getString("chosenProjectIdentifier"));
                }
                if (extras.containsKey("chosenProjectTiItle")) {
                    bundle.putString("chosenProjectTiItle", extras.getString("chosenProjectTiItle"));
                }
                if (extras.containsKey("chosenProjectUserId")) {
                    bundle.putInt("chosenProjectUserId", extras.getInt("chosenProjectUserId"));
                }
            }
            if (openChat != null) {
                bundle.putInt("openChat", openChat);
            }
            fragment.setArguments(bundle);
            messagesFragment = fragment;
            pagerAdapter.addFragment(fragment, getString(R.string.messaging_tab_messages));
        }
        // With shared content only the messages tab is added, and no tab at all if chat is
        // disabled as well.
        if (imageFile == null && sharedText == null) {
            Fragment fragment = new NotificationsFragment();
            fragment.setArguments(new Bundle());
            pagerAdapter.addFragment(fragment, getString(R.string.messaging_tab_notifications));
        }
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate runs inside the try, so any failure during setup is logged and the
            // activity finishes.
            super.onCreate(savedInstanceState);

            //noinspection CatchMayIgnoreException
            try {
                SyncSession.getLoginSession().initContext(getApplicationContext());
            } catch (Exception e) {
            }

            // These fields must be set before setupPager below, which reads them to choose tabs
            // and arguments.
            if (getIntent() != null && getIntent().hasExtra("imageUri")) {
                imageFile = (File) getIntent().getSerializableExtra("imageUri");
            }
            if (getIntent() != null && getIntent().hasExtra("textText")) {
                sharedText = getIntent().getStringExtra("textText");
            }
            setContentView(R.layout.activity_messaging);
            AppUtils.getInstance().showAd(this, findViewById(R.id.messaging_activity_ad), getString(R.string.ad_admob_messaging_activity), null);
            pager = findViewById(R.id.messaging_list_viewpager);
            setupPager(pager);
            // The extra is removed after the pager has read it, so later reads of this intent no
            // longer see the chat id.
            if (getIntent() != null && getIntent().hasExtra("openChat")) {
                getIntent().removeExtra("openChat");
            }

            TabLayout tabLayout = findViewById(R.id.messaging_list_tabs);
            // The tabs are linked only after setupPager has set the adapter on the pager.
            tabLayout.setupWithViewPager(pager);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        //noinspection CatchMayIgnoreException
        try {
            SyncSession.getLoginSession().initContext(getApplicationContext());
        } catch (Exception e) {
        }

        try {
            // Hands this activity to AppUtils on every resume; failures are logged, not rethrown.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        try {
            // Only IllegalArgumentException is caught here; after finish() the rest of onResume
            // still runs.
            if (SyncManager.getInstance().isUpdateRequired() || SyncManager.getInstance().isAppSyncOverdue()) {
                finish();
            }
        } catch (IllegalArgumentException ia) {
            AppResourceHolder.getInstance().logException(ia);
        }

        // Dismiss the pending message notifications
        SyncManager syncManager = SyncManager.getInstance();
        try {
            // Each id in the sync manager's set is cancelled through the notification service of
            // the manager's own context; the set itself is left unchanged.
            HashSet<Integer> notificationIds = syncManager.deletedIds;
            if (notificationIds != null && notificationIds.size() > 0) {
                for (Integer notificationId : notificationIds) {
                    ((NotificationManager) syncManager.context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(notificationId);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Replaces the default transition with a fade in and fade out every time the activity
        // starts.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
