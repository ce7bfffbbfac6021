/*
 * Runs the app's main menu screen. onCreate picks one of two layouts from the stored country code,
 * binds icons and click listeners, chooses the device account and session user, and may show one
 * startup dialog. It then schedules background sync and chat retrieval and dispatches the
 * "startFunction" extra to one of the open or handle methods. onResume refreshes icons, name,
 * profile image, supporter and ad state and pending dialogs, and restarts a chat poll timer that
 * onPause cancels. The open methods share one pattern: build an Intent with the notification
 * extras, start it when online, otherwise show a retry dialog.
 */
package de.quasania.quasania;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import app.dialog.StoreLocationClickListener;
import app.dialog.DialogDismissListener;
import app.dialog.MenuBundleClickListener;
import app.dialog.MenuDialogListener;
import app.dialog.MenuItemClickListener;
import app.dialog.MultiDialogShowListener;
import app.dialog.SyncTask;

import app.background.ServerTask;
import app.net.EntityConfig;
import app.core.PreloadDefaults;
import app.account2.SyncSession;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import tasks.ChatRefreshTask;
import app.visibility.VisibilityToggle;
import billing.BillingClientHolder;
import billing.PurchaseCheckListener;
import input.commit.HolderRunnable;
import app.ui.SyncHandlerCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.messaging.ChatMessageRetrievalJobService;
import de.quasania.quasania.messaging.MessagingActivity;
import de.quasania.quasania.pr.InfoNotificationActivity;
import de.quasania.quasania.pr.WhosBehindNIMActivity;
import de.quasania.quasania.projects.PublicSewingDiariesActivity;
import de.quasania.quasania.projects.ConfirmDialogClickListener;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.syncservice.SyncJobService;
import de.quasania.quasania.syncservice.SyncServiceStarter;
import de.quasania.quasania.user.CurrentUser;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserListActivity;

import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.core.content.ContextCompat;

/**
 * Implements PreloadDefaults, whose defaultFloat is the baseline that onStart compares the stored
 * "appCurrentVersion" preference against.
 */
public class MenuActivity extends AppCompatActivity implements PreloadDefaults {
    public static final int FLAGS_SAVE = 0;

    /**
     * Set once onStart has started the purchase check, so later onStart calls on this same
     * instance skip it; the shown code never resets it.
     */
    public boolean sentPurchaseTokens = false;

    /**
     * Country code read from the "us_country" preference in onCreate, or "--" when none is stored;
     * onResume compares the current preference with it and restarts the app when they differ.
     */
    public String countryCode;

    /**
     * Chooses the DACH layout, its extra storefinder, fabrics-markets and community entries, and
     * the spaced-out username. The DACH-only view fields stay null when this is false, so each use
     * of them is wrapped in a check of this flag.
     */
    public boolean isDachCountry = true;

    /**
     * Device account of type "de.quasania.user" chosen in onCreate; null when there is none, when
     * "forceLoginDialog" is set, or when several exist and none matches the "userName" preference.
     * ContentResolver sync settings are applied only when it is non-null.
     */
    public Account userAccount;

    /**
     * Created anew by openDiaryEntries on each online call and handed to the ServerTask together
     * with the extras.
     */
    public ProgressDialog loadingDialog;

    /**
     * Permission-request launcher; onResume passes it to checkNotificationPermission on every
     * resume.
     */
    public final ActivityResultLauncher activityResultLauncher;

    /**
     * Registration happens in the constructor because the Activity Result API requires
     * registerForActivityResult before the activity reaches STARTED; EntityConfig(1) receives the
     * boolean result of the RequestPermission contract.
     */
    public MenuActivity() {
        final ActivityResultContracts.RequestPermission inputContract = new ActivityResultContracts.RequestPermission();
        final EntityConfig outputContract = new EntityConfig(1);
        this.activityResultLauncher = registerForActivityResult(inputContract, outputContract);
    }

    // Menu structure
    public ImageView storefinderIcon, storefinderActiveIcon, fabricsMarketsIcon, fabricsMarketsActiveIcon, communityIcon, communityActiveIcon, communityFlag,
            messagingIcon, messagingActiveIcon, settingsIcon, settingsActiveIcon, 
            projectsIcon, projectsActiveIcon, sewingSuppliesIcon, sewingSuppliesActiveIcon,
            socialMediaIcon, socialMediaActiveIcon, profileImage, profileActiveIcon, profileDummyIcon,
            sizeNotesIcon, sizeNotesActiveIcon;

    /**
     * progressText is made visible in onCreate and emptied and hidden on every resume;
     * unseenProjectsCount is hidden on resume once hideUnseenProjects is set.
     */
    public TextView progressText, unseenProjectsCount;
    public ProgressDialog progressDialog;
    /**
     * Created once in onCreate and reused for each deep-link validation; handleDeepLink sets its
     * title and message and makes it non-cancelable before starting the ServerTask.
     */
    public ProgressDialog validationDialog;

    /**
     * Holds the value of currentUser.getPhoto() last passed to the image loader; onResume compares
     * it with the current photo to decide whether loadProfile must run again.
     */
    public Integer lastUserId = null;

    /**
     * While false, every resume calls loadProfile even when the photo value has not changed.
     */
    public boolean profileLoaded = false;

    /**
     * When true, onResume hides the unseen-projects count if it is currently visible.
     */
    public boolean hideUnseenProjects = false;

    // user of the current session
    public CurrentUser currentUser;
    /**
     * Wrapped in a Messenger by startManualSync so SyncIntentService can send messages to this
     * handler; it must be assigned before that method runs.
     */
    public SyncHandlerCallback mHandler;

    /**
     * Guards the sync scheduling block in onCreate for this instance; the process-wide
     * SyncServiceStarter.syncScheduled flag decides whether scheduling actually happens.
     */
    public final AtomicBoolean syncScheduling = new AtomicBoolean(false);

    /**
     * Same guard for the chat retrieval job, paired with
     * SyncServiceStarter.chatRetrievalScheduled.
     */
    public final AtomicBoolean chatJobScheduling = new AtomicBoolean(false);

    /**
     * Replaced on every resume while chat is not disabled.
     */
    public Timer chatPollTimer;

    // Indicate whether the user has an active supporter subscription
    public boolean isSupporter = false;

    /**
     * Mirrors the "us_showAds" preference; the ad is loaded unless the user is a supporter and
     * this is false.
     */
    public boolean showAds = true;

    /**
     * Loads each menu drawable through Glide into its ImageView and passes the same drawable to
     * onLoadStarted on the returned target, so the view has the image from the start of the load.
     * The contact icon follows isSupporter and the messaging icon follows the "us_chtUnr"
     * preference, so calling this again after either changes refreshes them. Any exception, such
     * as a null view, is logged and the icons after it are skipped.
     */
    public final void loadMenuIcons() {
        try {
            com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_community_flag).into(communityFlag);
            com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_size_notes).into(sizeNotesIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.menu_size_notes));
            com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_my_sewing_supplies).into(sewingSuppliesIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.menu_my_sewing_supplies));
            com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_my_projects).into(projectsIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.menu_my_projects));
            com.bumptech.glide.Glide.with(this).load(this.isSupporter ? de.quasania.quasania.R.drawable.menu_contact_love : de.quasania.quasania.R.drawable.menu_contact).into(socialMediaIcon).onLoadStarted(ContextCompat.getDrawable(this, this.isSupporter ? de.quasania.quasania.R.drawable.menu_contact_love : de.quasania.quasania.R.drawable.menu_contact));
            com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_settings).into(settingsIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.menu_settings));
            // The preference is read twice, once for the load and once for the start image; both
            // pick the unread or the nothing-new drawable from the same value.
            com.bumptech.glide.Glide.with(this).load(SyncManager.getInstance().getBooleanPref("us_chtUnr", false) ? de.quasania.quasania.R.drawable.menu_chat_new_message : de.quasania.quasania.R.drawable.menu_chat_nothing_new).into(messagingIcon).onLoadStarted(ContextCompat.getDrawable(this, SyncManager.getInstance().getBooleanPref("us_chtUnr", false) ? de.quasania.quasania.R.drawable.menu_chat_new_message : de.quasania.quasania.R.drawable.menu_chat_nothing_new));
        
            // These three views are looked up only for the DACH layout and are null otherwise.
            if (isDachCountry) {
                com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_storefinder).into(storefinderIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.menu_storefinder));
                com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_fabrics_markets).into(fabricsMarketsIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.menu_fabrics_markets));
                com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.menu_community).into(communityIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.menu_community));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Stores the current photo value, then asks AppUtils.loadImage to put it into profileImage,
     * passing VisibilityToggle entries for the image, its active icon and the dummy icon, plus a
     * HolderRunnable bound to this activity. A NullPointerException, such as when onCreate left
     * currentUser or profileImage null, is logged and restarts the app; any other exception is
     * only logged. The NullPointerException clause has to stay before the general one, since Java
     * rejects a subclass catch after its superclass.
     */
    public final void loadProfile() {
        try {
            // Assigned before the load, so onResume's photo comparison uses this value even if
            // loadImage throws.
            this.lastUserId = this.currentUser.getPhoto();
            AppUtils.getInstance().loadImage(
                this,
                this.profileImage,
                this.lastUserId,
                true,
                false,
                false,
                true,
                null,
                null,
                new VisibilityToggle[]{
                    new VisibilityToggle(this.profileImage, 8, View.VISIBLE, 3),
                    new VisibilityToggle(this.profileActiveIcon, 8, View.VISIBLE, 3),
                    new VisibilityToggle(this.profileDummyIcon, View.VISIBLE, 8, 3)
                },
                new HolderRunnable(13, this)
            );
        } catch (final NullPointerException e) {
            final AppResourceHolder holder = AppResourceHolder.getInstance();
            holder.logException(e);
            AppUtils.getInstance().restartApp();
        } catch (final Exception e) {
            final AppResourceHolder holder = AppResourceHolder.getInstance();
            holder.logException(e);
        }
    }
    
    /**
     * Handle deeplink
     * 
     * @param extras Optional data from notification redirection
     */
    public final void handleDeepLink(final Bundle extras) {
        try {
            // The online check comes first; offline, the retry dialog's listener gets the extras
            // and code 3, and extras carrying "imageUri" get the shorter no-internet message.
            if (AppUtils.getInstance().isOnline()) {
                // extras must be non-null here; a null Bundle throws and ends in the generic error
                // toast of the outer catch.
                final String deepLink = extras.getString("deepLinkUri");

                // A missing or empty link does nothing and shows no message.
                if (!TextUtils.isEmpty(deepLink)) {
                    String cleanLink = deepLink.trim();
                    
                    if (cleanLink.toLowerCase().startsWith("http://")) {
                        cleanLink = "https://" + cleanLink.substring(7);
                    }
                    
                    // Only links on the two accepted hosts go on; anything else gets the
                    // not-supported toast. The comparison lowercases a copy, so the path keeps its
                    // original case for the checks below.
                    if (!cleanLink.toLowerCase().startsWith("https://app.first-host.example/") && !cleanLink.toLowerCase().startsWith("https://app.second-host.example/")) {
                        // deep link is not pointing to the server
                        Toast.makeText(this, de.quasania.quasania.R.string.menu_deep_link_fail_not_supported, Toast.LENGTH_LONG).show();
                    } else {
                        cleanLink = cleanLink.substring(8).trim();
                        
                        // The first slash ends the host, so requestPart is the path without its
                        // leading slash, such as "diary/<hash>" or "user/<name>". A path starting
                        // with neither prefix falls through here without any message.
                        final int at = cleanLink.indexOf("/");
                        final String requestPart = cleanLink.substring(at + 1);
                        
                        if (requestPart.startsWith("diary/")) {
                            // substring(6) removes "diary/"; the rest must be exactly 16 ASCII
                            // letters or digits, so a trailing slash or query string makes it fail
                            // and shows the not-supported toast.
                            final String diaryHash = requestPart.substring(6);
                            
                            if (diaryHash.matches("[A-Za-z0-9]{16,16}")) {
                                this.validationDialog.setTitle(de.quasania.quasania.R.string.menu_deep_link_validating);
                                this.validationDialog.setMessage(String.format(
                                        this.getString(de.quasania.quasania.R.string.menu_deep_link_validating_diary), diaryHash));
                                this.validationDialog.setCancelable(false);
                                // The non-cancelable dialog is shown before the ServerTask starts
                                // on the thread pool; the task receives the type "diary" and the
                                // hash.
                                this.validationDialog.show();
                                
                                new ServerTask(this, "diary", diaryHash).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // security hash is not in right format
                                Toast.makeText(this, de.quasania.quasania.R.string.menu_deep_link_fail_not_supported, Toast.LENGTH_LONG).show();
                            }
                        } else if (requestPart.startsWith("user/")) {
                            // substring(5) removes "user/"; the trimmed name must be 3 to 23
                            // characters of letters, digits, dot, hyphen or underscore, e.g.
                            // "anna_b" passes and "ab" does not.
                            final String userName = requestPart.substring(5).trim();
                            
                            if (userName.matches("[a-zA-Z0-9\\.\\-_]{3,23}")) {
                                this.validationDialog.setTitle(de.quasania.quasania.R.string.menu_deep_link_validating);
                                this.validationDialog.setMessage(String.format(
                                        this.getString(de.quasania.quasania.R.string.menu_deep_link_validating_user), userName));
                                this.validationDialog.setCancelable(false);
                                this.validationDialog.show();
                                
                                // Same flow as the diary branch, with type "user" and the name.
                                new ServerTask(this, "user", userName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // userName is not in the right format
                                Toast.makeText(this, de.quasania.quasania.R.string.menu_deep_link_fail_not_supported, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else {
                // Offline, nothing is parsed; this non-cancelable dialog offers cancel or a retry
                // that receives the original extras.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setTitle(de.quasania.quasania.R.string.menu_notification_details_internet_required_title);
                dialog.setMessage((extras != null && extras.containsKey("imageUri")) ? de.quasania.quasania.R.string.fail_no_internet_try_again : de.quasania.quasania.R.string.menu_notification_details_internet_required_message);
                dialog.setNeutralButton(de.quasania.quasania.R.string.cancel_button, null);
                dialog.setPositiveButton(de.quasania.quasania.R.string.retry_button, new MenuBundleClickListener(this, extras, 3));
                dialog.show();
            }
        } catch (final Exception e) {
            // Any failure, including a null extras Bundle, is logged and reported with a short
            // generic toast.
            final AppResourceHolder holder = AppResourceHolder.getInstance();
            holder.logException(e);
            Toast.makeText(this, de.quasania.quasania.R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Open the public sewing diaries
     * 
     * @param extras Optional data from notification redirection
     */
    public final void openPublicSewingDiaries(final Bundle extras) {
        // Any extras are copied into the Intent before the online check, so the diaries screen
        // sees the notification data.
        final Intent intent = new Intent(this, PublicSewingDiariesActivity.class);
        
        if (extras != null) {
            intent.putExtras(extras);
        }

        if (AppUtils.getInstance().isOnline()) {
            this.startActivity(intent);
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(de.quasania.quasania.R.string.menu_notification_details_internet_required_title);
            dialog.setMessage(de.quasania.quasania.R.string.menu_notification_details_internet_required_message);
            dialog.setNeutralButton(de.quasania.quasania.R.string.cancel_button, null);
            // Offline, nothing starts; the retry listener gets the same extras with code 0.
            dialog.setPositiveButton(de.quasania.quasania.R.string.retry_button, new MenuBundleClickListener(this, extras, 0));
            dialog.show();
        }
    }

    /**
     * Open diary entries for a notification
     * 
     * @param extras Optional data from notification redirection
     */
    public final void openDiaryEntries(final Bundle extras) {
        // Does nothing unless the extras name an item ("loadItem" or "loadOwnItem") and include
        // "preloadItems"; then the online path shows a loading dialog and hands it and the extras
        // to a ServerTask on the thread pool.
        if ((extras != null) && (extras.containsKey("loadItem") || extras.containsKey("loadOwnItem")) && extras.containsKey("preloadItems")) {
            if (AppUtils.getInstance().isOnline()) {
                // A new dialog is created on each call and stored in loadingDialog, replacing any
                // earlier reference.
                this.loadingDialog = new ProgressDialog(this, de.quasania.quasania.R.style.ProgressDialogStyle);
                this.loadingDialog.setMessage(this.getString(de.quasania.quasania.R.string.menu_notification_loading_diary_entires));
                this.loadingDialog.show();
                new ServerTask(this, extras, this.loadingDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setTitle(de.quasania.quasania.R.string.menu_notification_details_internet_required_title);
                dialog.setMessage(de.quasania.quasania.R.string.menu_notification_details_internet_required_message);
                dialog.setNeutralButton(de.quasania.quasania.R.string.cancel_button, null);
                dialog.setPositiveButton(de.quasania.quasania.R.string.retry_button, new MenuBundleClickListener(this, extras, 2));
                dialog.show();
            }
        }
    }
    
    /**
     * Triggers an manual sync
     */
    public final void startManualSync() {
        // Starts SyncIntentService directly with a forced, re-initialising sync marked with method
        // "ME", while the alarm path in onCreate uses "AM". The Messenger around mHandler lets the
        // service send messages back to this activity.
        final Intent intent = new Intent(this, SyncIntentService.class);
        intent.putExtra("msgSyncService", new Messenger(this.mHandler));
        intent.putExtra("syncForced", true);
        intent.putExtra("method", "ME");
        intent.putExtra("forceReInit", true);
        this.startService(intent);
    }
    
    /**
     * Opens the activity for the info notifications 
     * 
     * @param extras Optional data from notification redirection
     */
    public final void openInfoNotification(final Bundle extras) {
        // Starts InfoNotificationActivity with any extras and, unlike the other open methods,
        // without an online check.
        final Intent intent = new Intent(this, InfoNotificationActivity.class);
        
        if (extras != null) {
            intent.putExtras(extras);
        }
        
        this.startActivity(intent);
    }
    
    /**
     * Opens the activity for the messaging 
     * 
     * @param extras Optional data from notification redirection
     * @param singleTop Whether to clear the activities on top and finish the menu
     */
    public final void openMessaging(final Bundle extras, final boolean singleTop) {
        final Intent intent = new Intent(MenuActivity.this, MessagingActivity.class);
        
        if (singleTop) {
            // setFlags replaces any flags on the Intent with FLAG_ACTIVITY_CLEAR_TOP alone, so
            // activities above an existing MessagingActivity in the task are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        
        if (extras != null) {
            intent.putExtras(extras);
        }
        
        if (AppUtils.getInstance().isOnline()) {
            this.startActivity(intent);
            
            // Finishing only in singleTop mode leaves the menu off the back stack for notification
            // launches; with singleTop false the menu stays underneath.
            if (singleTop) {
                this.finish(); // finish the menu activity
            }
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(de.quasania.quasania.R.string.menu_notification_details_internet_required_title);
            // Offline, the retry listener is a ConfirmDialogClickListener carrying the extras and
            // the singleTop choice, so a retry can repeat the same mode.
            dialog.setMessage((extras != null && extras.containsKey("imageUri")) ? de.quasania.quasania.R.string.fail_no_internet_try_again : de.quasania.quasania.R.string.menu_notification_details_internet_required_message);
            dialog.setNeutralButton(de.quasania.quasania.R.string.cancel_button, null);
            dialog.setPositiveButton(de.quasania.quasania.R.string.retry_button, new ConfirmDialogClickListener(MenuActivity.this, extras, singleTop));
            dialog.show();
        }
    }

    /**
     * Opens the activity for the user lists
     * 
     * @param extras Optional data from notification redirection
     */
    public final void openUserList(final Bundle extras) {
        // With extras, "mode" defaults to 2 only when the extras do not already set it, and the
        // list opens only when online. Without extras the list opens in mode 2 with no online
        // check.
        final Intent intent = new Intent(this, UserListActivity.class);
        
        if (extras != null) {
            intent.putExtras(extras);
        
            if (!intent.hasExtra("mode")) {
                intent.putExtra("mode", 2);
            }
            
            if (AppUtils.getInstance().isOnline()) {
                this.startActivity(intent);
            } else {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setTitle(de.quasania.quasania.R.string.menu_notification_details_internet_required_title);
                dialog.setMessage(de.quasania.quasania.R.string.menu_notification_details_internet_required_message);
                dialog.setNeutralButton(de.quasania.quasania.R.string.cancel_button, null);
                dialog.setPositiveButton(de.quasania.quasania.R.string.retry_button, new MenuBundleClickListener(this, extras, 1));
                dialog.show();
            }
        } else {
            intent.putExtra("mode", 2);
            this.startActivity(intent);
        }
    }
    
    /**
     * Opens the user account details
     * 
     * @param userId User ID of the user
     */
    public final void openUserAccount(final int userId) {
        // Only the user id travels in the Intent; offline, the retry listener is a
        // StoreLocationClickListener given the id and code 0.
        if (AppUtils.getInstance().isOnline()) {
            final Intent intent = new Intent(this, UserAccountActivity.class);
            intent.putExtra("userId", userId);
            this.startActivity(intent);
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(de.quasania.quasania.R.string.menu_notification_details_internet_required_title);
            dialog.setMessage(de.quasania.quasania.R.string.fail_no_internet_try_again);
            dialog.setNeutralButton(de.quasania.quasania.R.string.cancel_button, null);
            dialog.setPositiveButton(de.quasania.quasania.R.string.retry_button, new StoreLocationClickListener(this, userId, 0));
            dialog.show();
        }
    }

    /**
     * Runs three guarded phases in order: UI setup and startup dialogs, background scheduling,
     * then the startFunction dispatch. An exception in any phase is logged and finishes the
     * activity, and the later phases are skipped.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            // super.onCreate has to run before setContentView and the findViewById calls below.
            super.onCreate(savedInstanceState);
            
            try {
                SyncSession.initContext(this.getApplicationContext());
            } catch (Exception e) {}
            
            try {
                // When "forceLoginDialog" is set the activity is marked to finish, while the rest
                // of onCreate still runs; the same flag also prevents choosing an account below.
                if (SyncManager.getInstance().getBooleanPref("forceLoginDialog", false)) {
                    this.finish();
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            
            try {
                SyncManager.getInstance().detectCountry();
            } catch (final Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            
            try {
                // SyncTask with code 2 runs on the thread pool only when SyncManager reports
                // unseen projects; onResume repeats this check.
                if (SyncManager.getInstance().hasUnseenProjects()) {
                    new SyncTask(this, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            
            // find out which set of menu buttons needs to be displayed
            this.countryCode = SyncManager.getInstance().getStringPref("us_country", "--");
            // The chosen layout decides which view ids exist, which is why all DACH-only lookups
            // and listeners below sit inside isDachCountry checks.
            this.isDachCountry = AppUtils.getInstance().isSupportedCountry(this.countryCode);
            
            this.setContentView(isDachCountry ? de.quasania.quasania.R.layout.activity_menu_online_dach : de.quasania.quasania.R.layout.activity_menu_online_world);
            this.communityFlag = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_community_flag);
            this.unseenProjectsCount = (TextView) this.findViewById(de.quasania.quasania.R.id.menu_community_unseen_projects_count);
            this.messagingIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_messaging_img);
            
            if (this.isDachCountry) {
                // This menu should only be available at DACH
                this.storefinderActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_storefinder_img_active);
                // Only the storefinder active icon among the DACH icons is hidden here; onResume
                // hides all three on each resume.
                this.storefinderActiveIcon.setVisibility(View.INVISIBLE);
                this.fabricsMarketsActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_fabrics_markets_img_active);
                this.communityActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_community_img_active);
                this.storefinderIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_storefinder_img);
                this.fabricsMarketsIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_fabrics_markets_img);
                this.communityIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_community_img);
            }
            
            this.messagingActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_messaging_img_active);
            this.settingsActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_settings_img_active);
            this.socialMediaActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_socialmediacontact_img_active);
            this.sewingSuppliesActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_my_sewing_supplies_img_active);
            this.projectsActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_projects_img_active);
            this.sizeNotesActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_size_notes_img_active);
            
            // These active icons start hidden; onResume hides them again along with the size-notes
            // and messaging active icons.
            this.settingsActiveIcon.setVisibility(View.INVISIBLE);
            this.socialMediaActiveIcon.setVisibility(View.INVISIBLE);
            this.sewingSuppliesActiveIcon.setVisibility(View.INVISIBLE);
            this.projectsActiveIcon.setVisibility(View.INVISIBLE);
            
            this.progressDialog = new ProgressDialog(this, de.quasania.quasania.R.style.ProgressDialogStyle);
            // Both dialogs are created once per instance; validationDialog is later reused by
            // handleDeepLink.
            this.validationDialog = new ProgressDialog(this, de.quasania.quasania.R.style.ProgressDialogStyle);
            
            this.sizeNotesIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_size_notes_img);
            this.sewingSuppliesIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_my_sewing_supplies_img);
            this.projectsIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_projects_img);
            this.socialMediaIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_socialmediacontact_img);
            this.settingsIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_settings_img);
            // isSupporter and showAds are read before loadMenuIcons, which picks the contact icon
            // from isSupporter, and they are cached so onResume can detect a change.
            this.isSupporter = SyncManager.getInstance().isSubscribed();
            this.showAds = SyncManager.getInstance().getBooleanPref("us_showAds", false);
            
            // Load the ad
            if (!this.isSupporter || this.showAds) {
                // The ad is loaded unless the user is a supporter and "us_showAds" is false; for
                // example a supporter with "us_showAds" true still sees it.
                AppUtils.getInstance().showAdSimple(this, (RelativeLayout) this.findViewById(de.quasania.quasania.R.id.menu_online_ad), this.getString(de.quasania.quasania.R.string.ad_admob_main_menu_activity));
            }
            
            // Update the menu icons
            this.loadMenuIcons();
            
            this.progressText = (TextView) this.findViewById(de.quasania.quasania.R.id.menu_online_progress);
            this.progressText.setVisibility(View.VISIBLE);
            
            // Add onClick listeners to the menu buttons
            if (this.isDachCountry) {
                // MenuItemClickListener codes 0, 5 and 10 are attached only in the DACH layout,
                // where those rows exist; codes 1 to 4 and 6 to 9 are attached in both layouts.
                this.findViewById(de.quasania.quasania.R.id.menu_online_ll_storefinder).setOnClickListener(new MenuItemClickListener(this, 0));
            }
            
            this.findViewById(de.quasania.quasania.R.id.menu_online_ll_myprofile).setOnClickListener(new MenuItemClickListener(this, 2));
            this.findViewById(de.quasania.quasania.R.id.menu_online_ll_settings).setOnClickListener(new MenuItemClickListener(this, 3));
            this.findViewById(de.quasania.quasania.R.id.menu_online_ll_socialmediacontact).setOnClickListener(new MenuItemClickListener(this, 4));
            
            if (this.isDachCountry) {
                this.findViewById(de.quasania.quasania.R.id.menu_online_ll_fabrics_markets).setOnClickListener(new MenuItemClickListener(this, 5));
            }
            
            this.findViewById(de.quasania.quasania.R.id.menu_online_ll_size_notes).setOnClickListener(new MenuItemClickListener(this, 6));
            this.findViewById(de.quasania.quasania.R.id.menu_online_ll_my_sewing_supplies).setOnClickListener(new MenuItemClickListener(this, 7));
            this.findViewById(de.quasania.quasania.R.id.menu_online_ll_projects).setOnClickListener(new MenuItemClickListener(this, 8));
            this.findViewById(de.quasania.quasania.R.id.menu_online_ll_messaging).setOnClickListener(new MenuItemClickListener(this, 9));
            
            if (this.isDachCountry) {
                this.findViewById(de.quasania.quasania.R.id.menu_online_ll_community).setOnClickListener(new MenuItemClickListener(this, 10));
            }
            
            this.findViewById(de.quasania.quasania.R.id.menu_community_flag).setOnClickListener(new MenuItemClickListener(this, 1));

            // look for the current active user account
            final AccountManager accountManager = SyncManager.getInstance().getAccountManager();
            
            // Only 'de.quasania.user' accounts
            final Account[] accounts = accountManager.getAccountsByType("de.quasania.user");
            // Starts null, so every path that finds no match leaves no account selected.
            this.userAccount = null;
            
            // A single account is used whatever its name; with several, the first whose name
            // equals the stored "userName" is used. Example: accounts "a" and "b" with userName
            // "b" select "b"; with userName unset, none is selected.
            if (accounts.length > 0 && !SyncManager.getInstance().getBooleanPref("forceLoginDialog", false)) {
                if (accounts.length == 1) {
                    this.userAccount = accounts[0];
                } else {
                    for (final Account account : accounts) {
                        if ((account.name != null) && account.name.equals(SyncManager.getInstance().getStringPref("userName", null))) {
                            this.userAccount = account;
                            break;
                        }
                    }
                }
            }

            // load the user of the current sessions
            this.currentUser = SyncManager.getInstance().getCurrentUser();
            
            // A missing session user gets a non-cancelable dialog whose OK listener has code 5;
            // profileImage then stays null, which makes onResume log the problem and restart the
            // app.
            if (this.currentUser == null) {
                /*
                 * Show an alert
                 */
                final AlertDialog.Builder loginDialog = new AlertDialog.Builder(this);
                loginDialog.setTitle(de.quasania.quasania.R.string.login_error_user_null_title);
                loginDialog.setMessage(de.quasania.quasania.R.string.login_error_user_null_message);
                loginDialog.setPositiveButton(de.quasania.quasania.R.string.ok_button, new MenuDialogListener(this, 5));
                loginDialog.setCancelable(false);
                loginDialog.show();
            } else {
                // take care of the profile picture
                this.profileImage = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_my_profile_img);
                this.profileDummyIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_my_profile_dummy);
                
                // Load the profile dummy icon
                com.bumptech.glide.Glide.with(this).load(de.quasania.quasania.R.drawable.profile_dummy).into(profileDummyIcon).onLoadStarted(ContextCompat.getDrawable(this, de.quasania.quasania.R.drawable.profile_dummy));
                
                this.profileActiveIcon = (ImageView) this.findViewById(de.quasania.quasania.R.id.menu_online_my_profile_active);

                // The DACH layout shows the display name passed through
                // AppUtils.spaceBetweenChars; the other layout inserts it into a format string.
                // onResume repeats this so a changed name is shown.
                if (this.isDachCountry) {
                    ((TextView) this.findViewById(de.quasania.quasania.R.id.menu_online_logged_in_as_username)).setText(AppUtils.spaceBetweenChars(this.currentUser.getDisplayName()));
                } else {
                    ((TextView) this.findViewById(de.quasania.quasania.R.id.menu_online_logged_in_as_username))
                            .setText(String.format(
                                    this.getString(de.quasania.quasania.R.string.menu_your_user_account_desc), 
                                    this.currentUser.getDisplayName()));
                }
            }
            
            // The rating dialog is shown instead of this branch when runCounter is 12, or is 25 or
            // 75 while "askForSecondRating" is either unset or true. Example: runCounter 25 with
            // the preference unset shows the rating dialog; runCounter 25 with it stored as false
            // comes here.
            if ((SyncManager.getInstance().getIntPref(0, "runCounter") != 12)
                    && ((SyncManager.getInstance().getIntPref(0, "runCounter") != 25) || (SyncManager.getInstance().hasPref("askForSecondRating")
                            && !SyncManager.getInstance().getBooleanPref("askForSecondRating", false)))
                    && ((SyncManager.getInstance().getIntPref(0, "runCounter") != 75) || (SyncManager.getInstance().hasPref("askForSecondRating")
                            && !SyncManager.getInstance().getBooleanPref("askForSecondRating", false)))) {
                
                // Shown at most once: "askedToFollow" stays -1 until the run counter is stored
                // into it here, and the counter must be above 8. Example: runCounter 9, preference
                // unset, shouldAskToFollow true opens WhosBehindNIMActivity and stores 9.
                if (AppUtils.shouldAskToFollow() && SyncManager.getInstance().getIntPref(-1, "askedToFollow") == -1 && SyncManager.getInstance().getIntPref(0, "runCounter") > 8) {
                    // Inform the user who's behind the app
                    SyncManager.getInstance().putPrefForUser(SyncManager.getInstance().getIntPref(0, "runCounter"), "askedToFollow");
                    this.startActivity(new Intent(this, WhosBehindNIMActivity.class));
                } else if (SyncManager.getInstance().getBooleanPref("newUser1stLogin", false)) { // something after the first successful
                                                                                        // login
                    SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "newUser1stLogin");
                    
                    // Show info about the app
                    final View childLayout = this.getLayoutInflater().inflate(de.quasania.quasania.R.layout.dialog_first_successful_login, null);
                    // The flag was cleared just before, so this first-login dialog appears only
                    // once.
                    final AlertDialog.Builder firstLoginDialog = new AlertDialog.Builder(this);
                    firstLoginDialog.setView(childLayout);
                    firstLoginDialog.setTitle(null);
                    firstLoginDialog.setCancelable(false);
                    firstLoginDialog.setNeutralButton(de.quasania.quasania.R.string.new_user_first_successful_login_button, null);
                    firstLoginDialog.show();
                } else {
                    // The battery hint is only considered on API 23 and later, where battery
                    // optimisation exemptions exist.
                    if (Build.VERSION.SDK_INT >= 23) {
                        try {
                            boolean showBmDialog = false;

                            // When the app is not exempt, the dialog appears once if "bmid" was
                            // set (it is removed here), or otherwise while the manufacturer string
                            // is non-empty and "bmws" is false. onResume sets "bmid" whenever the
                            // exemption is active, so losing it later triggers this once.
                            if (!AppUtils.getInstance().isIgnoringBatteryOptimizations(this)) {
                                if (SyncManager.getInstance().getBooleanPref("bmid", false)) {
                                    SyncManager.getInstance().removePref("bmid");
                                    showBmDialog = true;
                                } else if (!TextUtils.isEmpty(Build.MANUFACTURER) && !SyncManager.getInstance().getBooleanPref("bmws", false)) {
                                    showBmDialog = true;
                                }
                            }
                            
                            if (showBmDialog) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setCancelable(false);
                                builder.setTitle(de.quasania.quasania.R.string.battery_management_warning_title);
                                builder.setMessage(de.quasania.quasania.R.string.battery_management_warning_text);
                                builder.setNegativeButton(de.quasania.quasania.R.string.cancel_button, null);
                                builder.setPositiveButton(de.quasania.quasania.R.string.tutorial, null);
                                builder.setNeutralButton(de.quasania.quasania.R.string.battery_management_warning_settings_button, null);
                                
                                // create() is used so the show listener can be attached before
                                // showing; all three buttons get null listeners here, and the
                                // MultiDialogShowListener receives code 1 and the dialog.
                                final Dialog dialog = builder.create();
                                dialog.setOnShowListener(new MultiDialogShowListener(this, 1, dialog));
                                dialog.show();
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                }
            } else if (this.currentUser != null) { // rate play store
                // Shown only with a session user; the name in the message falls back from display
                // name to username to an empty string.
                final AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
                rateDialog.setTitle(de.quasania.quasania.R.string.reminder_rate_play_store_title);
                rateDialog.setMessage(
                    String.format(
                        this.getString(de.quasania.quasania.R.string.reminder_rate_play_store_message),
                        this.currentUser.getDisplayName() != null ? this.currentUser.getDisplayName() : 
                            (this.currentUser.getUsername() != null ? this.currentUser.getUsername() : "")
                    )
                );
                // Button codes differ per button: DialogDismissListener 0 for no,
                // MenuDialogListener 6 for rating now and 7 for feedback.
                rateDialog.setNegativeButton(de.quasania.quasania.R.string.reminder_rate_play_store_no, new DialogDismissListener(0));
                rateDialog.setNeutralButton(de.quasania.quasania.R.string.reminder_rate_play_store_rate_now, new MenuDialogListener(this, 6));
                rateDialog.setPositiveButton(de.quasania.quasania.R.string.reminder_rate_play_store_feedback, new MenuDialogListener(this, 7));
                rateDialog.setCancelable(false);
                rateDialog.show();
            }
        } catch (Exception e) {
            final AppResourceHolder holder = AppResourceHolder.getInstance();
            holder.logException(e);
            // Setup failed part way, so the activity finishes and no scheduling or startFunction
            // handling happens.
            this.finish();
            
            return;
        }

        try {
            // The local flag is set before the shared check and cleared only after scheduling has
            // run.
            if (!this.syncScheduling.get()) {
                this.syncScheduling.set(true);
                
                if (!SyncServiceStarter.syncScheduled.get()) {
                    int timeout = 900;
            
                    try {
                        timeout = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getInt("syncTimeout", 900);
                        
                        // The stored timeout is in seconds; values outside 60 to 86400 fall back
                        // to 900. Example: a stored 30 becomes 900, a stored 3600 stays 3600.
                        if ((timeout > 86400) || (timeout < 60)) {
                            timeout = 900;
                        }
                    } catch (final Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }

                    // initialize ContentResolver
                    try {
                        if (this.userAccount != null) {
                            // ContentResolver takes the periodic sync interval in seconds, so
                            // timeout is passed unconverted here.
                            ContentResolver.setIsSyncable(this.userAccount, "de.quasania.content", 1);
                            ContentResolver.setSyncAutomatically(this.userAccount, "de.quasania.content", true);
                            ContentResolver.addPeriodicSync(this.userAccount, "de.quasania.content", Bundle.EMPTY, timeout);
                        }
                        
                        // From Android O a persisted JobScheduler job with fixed id 62441 is used,
                        // and scheduling with an existing id replaces that job. The period is
                        // converted to milliseconds, and JobScheduler raises periods below its
                        // 15-minute minimum.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            final ComponentName serviceComponent = new ComponentName(this.getApplicationContext(), SyncJobService.class);
                            final JobInfo.Builder builder = new JobInfo.Builder(62441, serviceComponent);
                            builder.setPersisted(true);
                            builder.setPeriodic(timeout * 1000);
                            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        
                            final JobScheduler jobScheduler = (JobScheduler) this.getApplicationContext().getSystemService(JobScheduler.class);
                            jobScheduler.schedule(builder.build());
                        } else {
                            // create intent
                            final Intent intent = new Intent(this.getApplicationContext(), SyncIntentService.class);
                            // "AM" marks runs started by the alarm, as opposed to "ME" in
                            // startManualSync.
                            intent.putExtra("method", "AM");
                        
                            // Request code 10123 with FLAG_CANCEL_CURRENT replaces an earlier
                            // PendingIntent of this kind; FLAG_IMMUTABLE supplies the mutability
                            // flag that Android 12 requires.
                            final PendingIntent pending = PendingIntent.getService(
                                    this.getApplicationContext(), 
                                    10123, 
                                    intent, 
                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        
                            // init alarm manager
                            final AlarmManager alarmManager = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                            // First run 300000 ms (five minutes) after now on the since-boot
                            // clock, then every timeout*1000 ms; ELAPSED_REALTIME_WAKEUP wakes the
                            // device. Example: timeout 900 gives a 900000 ms interval.
                            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                                    SystemClock.elapsedRealtime() + 300000, 
                                    timeout * 1000, 
                                    pending);
                        }
                    } catch (final Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }

                    // Set even if the block above threw, since that exception was logged and
                    // swallowed; the shared flag keeps other instances in this process from
                    // scheduling again.
                    SyncServiceStarter.syncScheduled.set(true);
                    this.syncScheduling.set(false);
                }
            }

            // The periodic chat retrieval job is only used on Android O and newer, and only while
            // isChatDisabled() is false. onResume uses the in-process poll timer under the same
            // condition.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !SyncManager.getInstance().isChatDisabled()) {
                if (!this.chatJobScheduling.get()) {
                    this.chatJobScheduling.set(true);
                    
                    if (!SyncServiceStarter.chatRetrievalScheduled.get()) {
                        final ComponentName serviceComponent = new ComponentName(this.getApplicationContext(), ChatMessageRetrievalJobService.class);
                        
                        // Fixed id 64137; unlike the sync job this one is not persisted, and its
                        // period of 900000 ms equals the 15-minute JobScheduler minimum.
                        final JobInfo.Builder builder = new JobInfo.Builder(64137, serviceComponent);

                        builder.setPeriodic(900000);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                        final JobScheduler jobScheduler = (JobScheduler) this.getApplicationContext().getSystemService(JobScheduler.class);
                        jobScheduler.schedule(builder.build());

                        // Marks the chat job as scheduled for the whole process, so later
                        // instances skip this block.
                        SyncServiceStarter.chatRetrievalScheduled.set(true);
                        this.chatJobScheduling.set(false);
                    }
                }
            }
        } catch (final Exception e) {
            final AppResourceHolder holder = AppResourceHolder.getInstance();
            holder.logException(e);
            // Scheduling failed, so the activity finishes before any startFunction is handled.
            this.finish();
            
            return;
        }

        try {
            // "text" and "image" open messaging in singleTop mode, which finishes the menu, while
            // "messenger" keeps it; a value with no matching case is only removed below.
            if ((this.getIntent() != null) && this.getIntent().hasExtra("startFunction")) {
                final String startFunction = this.getIntent().getStringExtra("startFunction");
                
                // A present but null "startFunction" makes the switch throw NullPointerException,
                // which the catch below turns into finish().
                switch (startFunction) {
                    case "text":
                        this.openMessaging(this.getIntent().getExtras(), true);
                        break;
                        
                    case "image":
                        this.openMessaging(this.getIntent().getExtras(), true);
                        break;
                        
                    case "deepLink":
                        this.handleDeepLink(this.getIntent().getExtras());
                        break;
                        
                    case "messenger":
                        this.openMessaging(this.getIntent().getExtras(), false);
                        break;
                        
                    case "marketFinder":
                        final Bundle ex = this.getIntent().getExtras();
                        // marketFinder starts MarketFinderActivity with the extras and without an
                        // online check.
                        final Intent intent = new Intent(this, MarketFinderActivity.class);
                        
                        if (ex != null) {
                            intent.putExtras(ex);
                        }
                        
                        this.startActivity(intent);
                        break;
                        
                    case "userList":
                        this.openUserList(this.getIntent().getExtras());
                        break;
                        
                    case "showInfoNotification":
                        this.openInfoNotification(this.getIntent().getExtras());
                        break;
                        
                    case "diary":
                        this.openDiaryEntries(this.getIntent().getExtras());
                        break;
                        
                    case "diary_favs":
                        // Open the public sewing diaries
                        this.openPublicSewingDiaries(this.getIntent().getExtras());
                        break;
                    }
            
                // Clear the start function to prevent its reuse
                this.getIntent().removeExtra("startFunction");
            }
        } catch (final Exception e) {
            final AppResourceHolder holder = AppResourceHolder.getInstance();
            holder.logException(e);
            // A failure in dispatch skips removing the extra and finishes the activity.
            this.finish();
            
            return;
        }
    }

    /**
     * Refreshes what may have changed while another screen was on top. It restarts the app when
     * the stored country differs from the one this layout was built for, or when onCreate left
     * profileImage or currentUser null; otherwise it updates icons, name, supporter and ad state,
     * profile image and dialogs, and restarts the chat poll timer. The notification permission
     * check at the end runs on every path.
     */
    @Override
    public final void onResume() {
        super.onResume();
        
        try {
            SyncSession.initContext(this.getApplicationContext());
        } catch (Exception e) {}
        
        try {
            AppUtils.getInstance().setActivity(this);
        } catch (final Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        
        // A new country may need the other layout, which only a restart can switch to.
        if (!SyncManager.getInstance().getStringPref("us_country", "--").equals(this.countryCode)) {
            // The country code has changed
            AppUtils.getInstance().restartApp();
        }
        
        // Both are set only on the successful user path of onCreate, so a null here means that
        // path was not taken.
        if ((this.profileImage == null) || (this.currentUser == null)) {
            AppResourceHolder.getInstance().logException(new Exception("profileImage || user is null in MenuActivity."));
            AppUtils.getInstance().restartApp();
        } else {
            if (this.hideUnseenProjects && this.unseenProjectsCount.getVisibility() == View.VISIBLE) {
                this.unseenProjectsCount.setVisibility(View.GONE);
            }
            
            try {
                if (SyncManager.getInstance().hasUnseenProjects()) {
                    new SyncTask(this, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            
            try {
                // Records the active exemption in "bmid" so that a later onCreate that finds it
                // gone shows the battery dialog once.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && AppUtils.getInstance().isIgnoringBatteryOptimizations(this) && !SyncManager.getInstance().getBooleanPref("bmid", (boolean) false)) {
                    SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "bmid");
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            
            // DACH-only active icons exist only in that layout, hence the guard.
            if (this.isDachCountry) {
                this.storefinderActiveIcon.setVisibility(View.INVISIBLE);
                this.communityActiveIcon.setVisibility(View.INVISIBLE);
                this.fabricsMarketsActiveIcon.setVisibility(View.INVISIBLE);
            }
            
            this.settingsActiveIcon.setVisibility(View.INVISIBLE);
            this.socialMediaActiveIcon.setVisibility(View.INVISIBLE);
            this.sewingSuppliesActiveIcon.setVisibility(View.INVISIBLE);
            this.sizeNotesActiveIcon.setVisibility(View.INVISIBLE);
            this.projectsActiveIcon.setVisibility(View.INVISIBLE);
            this.messagingActiveIcon.setVisibility(View.INVISIBLE);
            // Clears the progress shown after onCreate so it does not linger after returning to
            // the menu.
            this.progressText.setText("");
            this.progressText.setVisibility(View.GONE);
            
            // Refreshes only when either value differs from the cached copy; when the user is now
            // a supporter without "us_showAds", the ad view is hidden and the contact icon is
            // reloaded.
            if ((this.isSupporter != SyncManager.getInstance().isSubscribed()) || (this.showAds != SyncManager.getInstance().getBooleanPref("us_showAds", false))) {
                this.isSupporter = SyncManager.getInstance().isSubscribed();
                this.showAds = SyncManager.getInstance().getBooleanPref("us_showAds", false);
                
                if (this.isSupporter && !this.showAds) {
                    this.findViewById(de.quasania.quasania.R.id.menu_online_ad).setVisibility(View.GONE);
                }
                
                com.bumptech.glide.Glide.with(this).load(this.isSupporter ? de.quasania.quasania.R.drawable.menu_contact_love : de.quasania.quasania.R.drawable.menu_contact)
                    .into(this.socialMediaIcon)
                    .onLoadStarted(ContextCompat.getDrawable(this, this.isSupporter ? de.quasania.quasania.R.drawable.menu_contact_love : de.quasania.quasania.R.drawable.menu_contact));
            }
            
            // Repeated on every resume so a changed display name is shown.
            if (this.isDachCountry) {
                ((TextView) this.findViewById(de.quasania.quasania.R.id.menu_online_logged_in_as_username)).setText(AppUtils.spaceBetweenChars(this.currentUser.getDisplayName()));
            } else {
                ((TextView) this.findViewById(de.quasania.quasania.R.id.menu_online_logged_in_as_username))
                        .setText(String.format(this.getString(de.quasania.quasania.R.string.menu_your_user_account_desc),
                                this.currentUser.getDisplayName()));
            }

            // True when the photo changed since the last load, or when none was loaded yet and one
            // now exists. Example: lastUserId 5 and photo 7 gives true; lastUserId null and photo
            // null gives false.
            boolean newProfile = (this.lastUserId != null && !this.lastUserId.equals(this.currentUser.getPhoto()))
                                 || (this.lastUserId == null && this.currentUser.getPhoto() != null);

            try {
                this.loadMenuIcons();
                
                // loadMenuIcons runs on every resume so the unread chat and supporter icons follow
                // the preferences.
                if (newProfile || !this.profileLoaded) {
                    this.loadProfile();
                }
            } catch (final Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

            // Ask for a sync if one is required
            if (SyncManager.getInstance().isAppSyncOverdue() || 
                SyncManager.getInstance().isNotesSyncPending() ||
                SyncManager.getInstance().isProjectsLocalTsUnset()) { 
                // Any of the three sync conditions shows a non-cancelable dialog with one button
                // (listener code 1); it does not depend on the dialog chain below, so two dialogs
                // can appear together.
                final AlertDialog.Builder syncingDiaDialog = new AlertDialog.Builder(this);
                syncingDiaDialog.setTitle(de.quasania.quasania.R.string.menu_app_sync_required_title);
                syncingDiaDialog.setMessage(de.quasania.quasania.R.string.menu_app_sync_required_message);
                syncingDiaDialog.setPositiveButton(de.quasania.quasania.R.string.menu_app_sync_required_message_sync_now, new MenuDialogListener(this, 1));
                syncingDiaDialog.setCancelable(false);
                syncingDiaDialog.show();
            }
            
            // Check if the app account that is used still exists
            boolean userAccountRemoved = true;
            final SyncManager syncManager = SyncManager.getInstance();
            
            // The flag starts true, so a null session user also leads to the login dialog; once
            // cleared here, an exception in the lookup leaves it false.
            if (syncManager.getCurrentUser() != null) {
                userAccountRemoved = false;
                
                try {
                    final Account[] userAccounts = syncManager.accountManager.getAccountsByType("de.quasania.user");
                    boolean accountFound = false;
                    
                    for (final Account account : userAccounts) {
                        // Matches by exact username; no account with that name means the device
                        // account is gone.
                        if (account.name.equals(syncManager.getCurrentUser().getUsername())) {
                            accountFound = true;
                            break;
                        }
                    }
                    
                    userAccountRemoved = !accountFound;
                } catch (Exception e) {}
            }
            
            // Only the first true condition in this chain shows its dialog on a given resume.
            if (userAccountRemoved) {
                final AlertDialog.Builder loginDialog = new AlertDialog.Builder(this);
                loginDialog.setTitle(de.quasania.quasania.R.string.login_error_user_null_title);
                loginDialog.setMessage(de.quasania.quasania.R.string.login_error_user_null_message);
                loginDialog.setPositiveButton(de.quasania.quasania.R.string.ok_button, new MenuDialogListener(this, 2));
                loginDialog.setCancelable(false);
                loginDialog.show();
            } else if (SyncManager.getInstance().isUpdateRequired()) {
                final AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
                updateDialog.setTitle(de.quasania.quasania.R.string.app_update_header);
                updateDialog.setMessage(de.quasania.quasania.R.string.app_update_required);
                updateDialog.setPositiveButton(de.quasania.quasania.R.string.app_update_button_update_now, new MenuDialogListener(this, 3));
                updateDialog.setCancelable(false);
                updateDialog.show();
            } else if (SyncManager.getInstance().getBooleanPref("supExpDiag", false)) {
                // Cleared before showing, so the expiry dialog appears only once.
                SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "supExpDiag");
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(de.quasania.quasania.R.string.supporter_state_expired_title);
                dialog.setMessage(de.quasania.quasania.R.string.supporter_state_expired_message);
                dialog.setNeutralButton(de.quasania.quasania.R.string.no_button, null);
                dialog.setPositiveButton(de.quasania.quasania.R.string.yes_button, new MenuDialogListener(this, 4));
                dialog.setCancelable(false);
                dialog.show();
            } else if (SyncManager.getInstance().getBooleanPref("showGbRemovedInfo", false)) {
                // Removed before showing, so this info dialog appears only once.
                SyncManager.getInstance().removePref("showGbRemovedInfo");
                final AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
                infoDialog.setTitle(de.quasania.quasania.R.string.gb_removed_info_title);
                infoDialog.setMessage(de.quasania.quasania.R.string.gb_removed_info_text);
                infoDialog.setPositiveButton(de.quasania.quasania.R.string.ok_button, null);
                infoDialog.setCancelable(false);
                infoDialog.show();
            }
            
            if (SyncManager.getInstance().isChatDisabled()) {
                // With chat disabled, the old timer is only cancelled. The field keeps the
                // cancelled timer and nothing polls.
                if (this.chatPollTimer != null) {
                    this.chatPollTimer.cancel();
                }
            } else {
                // A cancelled java.util.Timer cannot take new tasks, so each resume creates a
                // fresh one after cancelling the old; onPause cancels it again.
                if (this.chatPollTimer == null) {
                    this.chatPollTimer = new Timer();
                } else {
                    this.chatPollTimer.cancel();
                    this.chatPollTimer = new Timer();
                }
                
                try {
                    // No polling is scheduled on a finishing or destroyed activity, for example
                    // after onCreate called finish().
                    if (!this.isFinishing() && !this.isDestroyed()) {
                        // "chtMAf" is read in seconds and multiplied by 1000. Example: 45 gives
                        // 45000 ms, while 0 or any negative value drops below 1000 and becomes
                        // 30000.
                        long period = SyncManager.getInstance().getLongPref(30L, "chtMAf") * 1000L;
                        
                        // fall back to 30 seconds for periods below one second
                        if (period < 1000L) {
                            period = 30L * 1000L;
                        }
                        
                        // The first run starts immediately, then repeats at the fixed rate;
                        // ChatRefreshTask receives code 2 and this activity.
                        this.chatPollTimer.scheduleAtFixedRate(new ChatRefreshTask(2, this), 0, period);
                    }

                    // Reloads the messaging icon from "us_chtUnr" on resume, only in the
                    // chat-enabled branch.
                    com.bumptech.glide.Glide.with(this).load(SyncManager.getInstance().getBooleanPref("us_chtUnr", false) ? de.quasania.quasania.R.drawable.menu_chat_new_message : de.quasania.quasania.R.drawable.menu_chat_nothing_new)
                        .into(this.messagingIcon)
                        .onLoadStarted(ContextCompat.getDrawable(this, SyncManager.getInstance().getBooleanPref("us_chtUnr", false) ? de.quasania.quasania.R.drawable.menu_chat_new_message : de.quasania.quasania.R.drawable.menu_chat_nothing_new));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        }

        try {
            // Runs after the whole refresh, including the restart paths; failures are only logged.
            AppUtils.getInstance().checkNotificationPermission(this, this.activityResultLauncher);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onPause() {
        // onResume schedules a fresh timer, so polling stops while the menu is not visible.
        if (this.chatPollTimer != null) {
            this.chatPollTimer.cancel();
        }
        
        super.onPause();
    }

    /**
     * Applies a fade transition, starts a one-time purchase re-check, and may show an update
     * reminder.
     */
    @Override
    public final void onStart() {
        super.onStart();
        
        // Use Crossfade animation for starting the activity
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        
        if (!this.sentPurchaseTokens) {
            if (SyncManager.getInstance().isSubscribed()) {
                // Needs "us_cns" true and at least one of "us_tok" or "us_sku" non-empty; e.g. an
                // empty token with a stored SKU still starts the check.
                if (SyncManager.getInstance().getBooleanPref("us_cns", false) && (!"".equals(SyncManager.getInstance().getStringPref("us_tok", "")) ||
                        !"".equals(SyncManager.getInstance().getStringPref("us_sku", "")))) {
                    // Set before connecting, so a failure further on does not lead to a retry on
                    // the next onStart of this instance.
                    this.sentPurchaseTokens = true;
                    
                    // Connect a billing client to check the stored purchase
                    final AppUtils appUtils = AppUtils.getInstance();
                    final Context applicationContext = this.getApplicationContext();
                    final String purchaseToken = SyncManager.getInstance().getStringPref("us_tok", "");
                    final String sku = SyncManager.getInstance().getStringPref("us_sku", "");
                    final Boolean notify = Boolean.FALSE;
                    // EntityConfig(10) is the purchases listener given to the billing client.
                    final EntityConfig purchasesListener = new EntityConfig(10);
                    
                    // A null application context throws IllegalArgumentException out of onStart
                    // before any client is built.
                    if (applicationContext == null) {
                        throw new IllegalArgumentException("Please provide a valid Context.");
                    }
                    
                    final BillingClientHolder billingClient = new BillingClientHolder(applicationContext, purchasesListener);
                    final HashSet<String> purchaseTokens = new HashSet<>();
                    
                    // An empty token is left out, so the set may be empty when only the SKU is
                    // stored.
                    if (!TextUtils.isEmpty(purchaseToken)) {
                        purchaseTokens.add(purchaseToken);
                    }
                    
                    // The connection listener receives AppUtils, notify FALSE, the token set, the
                    // SKU and the client itself.
                    billingClient.startConnection(new PurchaseCheckListener(appUtils, notify, purchaseTokens, sku, billingClient));
                }
            }
        }

        // Shows the update-available dialog when the stored "appCurrentVersion" exceeds
        // PreloadDefaults.defaultFloat and the stored reminder timestamp plus 3600 is below the
        // value it is compared with.
        if ((SyncManager.getInstance().getFloatPref("appCurrentVersion", PreloadDefaults.defaultFloat) > PreloadDefaults.defaultFloat.floatValue()) && 
                (SyncManager.getInstance().getLongPref(0L, "appUpdateReminderTimestamp") + 3600L) < androidx.activity.e_2.b()) {
            // Stores AppUtils.nowSeconds() before showing, so the next reminder is measured from
            // this one.
            SyncManager.getInstance().putPrefForUser(AppUtils.nowSeconds(), "appUpdateReminderTimestamp");
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(de.quasania.quasania.R.string.app_update_header);
            dialog.setMessage(de.quasania.quasania.R.string.app_update_available);
            // Only the update button has a listener (MenuDialogListener code 0); "not now" just
            // closes the dialog.
            dialog.setPositiveButton(de.quasania.quasania.R.string.app_update_button_update_now, new MenuDialogListener(this, 0));
            dialog.setNeutralButton(de.quasania.quasania.R.string.app_update_button_not_now, null);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
