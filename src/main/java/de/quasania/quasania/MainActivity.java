/*
 * Runs the startup screen. On creation it records any shared text, shared stream or opened link,
 * runs the device and app checks, migrates stored settings, and then resolves a user account,
 * either directly or through the login or account-chooser activities. Once an account is loaded,
 * continueStartup checks for an overdue database and a required update, preloads currency data and
 * calls startSync. startSync either joins a running sync, starts the sync service with a Messenger
 * bound to messageHandler, or goes straight to the menu when another screen of the app was already
 * alive. A timer polls the sync state after a sync is joined or started, and openMenu finally
 * launches the menu with whichever pending content was captured and finishes this activity.
 */
package de.quasania.quasania;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ViewTarget;

import app.dialog.DialogClickListener;
import app.dialog.MainActivityHandler;
import app.dialog.MainDialogShowListener;
import app.dialog.MultiDialogShowListener;
import app.dialog.PollingTimerTask;

import de.quasania.quasania.auth.IntroScreenActivity;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.syncservice.SyncIntentService;

import app.auth.BackgroundTask2;

import app.sync.AppUtils;
import app.sync.ResourceLoadListener;
import app.sync.SyncManagerHolder;
import app.sync.UserDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.background.ServerTask;

import app.core.CurrencyPreloader;
import app.core.PreloadDefaults;

import app.dialog2.ClickDispatcher;

import app.log.AppResourceHolder;

import app.account2.SyncSession;

/**
 * Implements PreloadDefaults, which supplies the placeholderUrls and sampleUrls lists that
 * initialize compares hashes against.
 */
public class MainActivity extends AppCompatActivity implements PreloadDefaults {
    public static final int defaultFlags;
    /**
     * Receives sync progress through the Messengers that startSync either hands to the sync
     * service or registers as an observer of a running sync.
     */
    public MainActivityHandler messageHandler;
    public ProgressDialog progressDialog;
    /**
     * Set at the start of initialize. It is volatile, so a value written on the main thread is
     * visible to any other thread that reads it.
     */
    public volatile long startTimeMillis;
    /**
     * True when onCreate finds another live activity of the app, in which case startSync opens the
     * menu instead of syncing. It is cleared before any login, chooser or outdated-database flow
     * so that the later sync actually runs.
     */
    public boolean alreadyRunning;
    /**
     * Pending inputs captured by initialize from the incoming intent. openMenu forwards at most
     * one of them, in the order image, link, text, and clears the one it forwards.
     */
    public File pendingImageFile;
    public String pendingDeepLink;
    public String pendingText;
    public TextView syncStatusView;
    public ImageView logoView;
    /**
     * Checked by onResume, which calls loadLogo again while this is false.
     */
    public boolean logoLoaded;
    /**
     * When true, handleOutdatedDatabase forces a fresh login and restart instead of asking to
     * sync.
     */
    public boolean canLogin;
    // Currently shown warning dialog
    public AlertDialog alertDialog;
    /**
     * Both flags are reset at the start of every startSync. messengerSyncActive is set only when
     * joining a sync that was already running.
     */
    public final AtomicBoolean syncInProgress;
    public final AtomicBoolean messengerSyncActive;

    static {
        defaultFlags = 0;
    }

    public MainActivity() {
        alertDialog = null;
        logoLoaded = false;
        pendingImageFile = null;
        pendingDeepLink = null;
        pendingText = null;
        canLogin = false;
        syncInProgress = new AtomicBoolean(false);
        messengerSyncActive = new AtomicBoolean(false);
    }

    /**
     * Runs on each launch that passes the device checks, before account selection. Migrations only
     * run on an upgrade: lastRunVersion must be stored rather than the -1 default of a first run,
     * and it must be below the current version. For example, a stored 2.3 skips the 2.0 branch,
     * resets the users, comments, favorites and photos timestamps in the 2.4 branch, and then also
     * runs every later block up to the one bounded by 6.0.
     */
    public static void migrateSettings() {
        // Load last run version
        float lastRunVersion = SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f);
        // The current version comes from defaultFloat. Because lastRunVersion is set to it at the
        // end, a second launch on the same version fails the less-than test and migrates nothing.
        Float currentVersion = defaultFloat;
        if (lastRunVersion != -1.0f && SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) < currentVersion) {
            try {
                // Version 2.0 or earlier gets the full list of timestamp resets, while the else-if
                // below covers only versions above 2.0 up to 2.4.
                if (SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) != -1.0f &&
                        SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) <= 2.0f) {

                    // Reset sync timestamps for migration
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncAppLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncAppConfigurationLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncAppConfigurationServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncRatingsServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncRatingsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncCommentsServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncCommentsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncFavoritesServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncFavoritesLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncPhotosServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncPhotosLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncMarketsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncMarketsServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncUsersLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncUsersServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncStoresLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncStoresServerTs");
                } else if (SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) != -1.0f &&
                        SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) <= 2.4f) {

                    // Reset sync timestamps for migration
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncUsersLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncUsersServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncCommentsServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncCommentsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncFavoritesLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncFavoritesServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncPhotosServerTs");
                }

                // Additional migrations for newer versions
                if (SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) != -1.0f &&
                        SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) <= 3.1f) {
                    // Each of these blocks is a separate if, so a version at or below its bound
                    // also gets all later blocks. Keys reset by more than one block simply receive
                    // 0 again.
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncAppConfigurationLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncAppConfigurationServerTs");
                }

                if (SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) != -1.0f &&
                        SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) <= 4.1f) {
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncProjectsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncProjectsServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncNotificationsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncNotificationsServerTs");
                }

                if (SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) != -1.0f &&
                        SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) <= 5.0f) {
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncProjectsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncProjectsServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncNotesLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncNotesServerTs");
                }

                if (SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) != -1.0f &&
                        SyncManagerHolder.getInstance().getFloatPref("lastRunVersion", -1.0f) < 6.0f) {
                    // This bound is strict, so a stored 6.0 is skipped here. The block also sets
                    // showGbRemovedInfo to true, the only non-timestamp value the migrations
                    // write.
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncAppConfigurationLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncAppConfigurationServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncUsersLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncUsersServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncNotificationsLocalTs");
                    SyncManagerHolder.getInstance().putPrefForUser(0L, "syncNotificationsServerTs");
                    SyncManagerHolder.getInstance().putPrefForUser(Boolean.TRUE, "showGbRemovedInfo");
                }
            } catch (Exception e) {
                // A failing migration is logged and the remaining blocks are skipped, but the
                // counters and versions below are still written, so that migration is not
                // attempted again on the next launch.
                AppResourceHolder.getInstance().logException(e);
            }
        }

        // Run counter and first run timestamp
        SyncManagerHolder.getInstance().putPrefForUser(SyncManagerHolder.getInstance().getIntPref(0, "runCounter") + 1, "runCounter");
        // runCounter defaults to 0, so the first launch stores 1. firstRunTimestamp and
        // installVersion use -1 as unset and are written only on a launch that finds them missing.
        if (SyncManagerHolder.getInstance().getLongPref(-1L, "firstRunTimestamp") == -1L) {
            SyncManagerHolder.getInstance().putPrefForUser(AppUtils.nowSeconds(), "firstRunTimestamp");
        }

        // Handle installVersion (version at first usage)
        if (SyncManagerHolder.getInstance().getFloatPref("installVersion", -1.0f) == -1.0f) {
            SyncManagerHolder.getInstance().putPrefForUser(currentVersion, "installVersion");
        }

        // Handle lastRunVersion
        SyncManagerHolder.getInstance().putPrefForUser(currentVersion, "lastRunVersion");
    }

    /**
     * Does nothing unless the sync manager reports that an update is required. The dialog cannot
     * be cancelled, so the user must press one of its two buttons, which DialogClickListener
     * handles with codes 0 and 1.
     */
    public final void showUpdateRequiredDialog() {
        if (!SyncManagerHolder.getInstance().isUpdateRequired()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_update_header);
        builder.setMessage(R.string.app_update_required);
        builder.setPositiveButton(R.string.app_update_button_update_now, new DialogClickListener(this, 0));
        builder.setNegativeButton(R.string.app_update_button_exit, new DialogClickListener(this, 1));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Called once an account is loaded, either from initialize or from onActivityResult. An
     * overdue sync, unless the outdated check is disabled, routes to handleOutdatedDatabase and
     * suppresses startSync. Preloading and the update dialog are skipped when another screen is
     * already alive, but a required update blocks the sync in every case. Example: an overdue
     * database with no update required shows the outdated flow and never reaches startSync here.
     */
    public final void continueStartup() {
        boolean databaseOutdated = false;

        // Outdated database check
        if (SyncManagerHolder.getInstance().isAppSyncOverdue() && !AppUtils.getInstance().isOutdatedCheckDisabled()) {
            databaseOutdated = true;
            handleOutdatedDatabase();
        }

        if (!alreadyRunning) {
            try {
                final CurrencyPreloader currencyPreloader = CurrencyPreloader.getInstance();
                try {
                    // Wrapped in its own try, so a failure here is only logged and the preloading
                    // below still goes ahead.
                    currencyPreloader.appContext.getResources().getDrawable(R.drawable.drop_down);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                // The stored country code defaults to "--". Preloading only runs for countries
                // that AppUtils reports as supported.
                if (AppUtils.getInstance().isSupportedCountry(SyncManagerHolder.getInstance().getStringPref("us_country", "--"))) {
                    CurrencyPreloader preloader2 = CurrencyPreloader.getInstance();
                    // The task is kept on the preloader and run on the shared thread pool,
                    // receiving the preloader itself as its single parameter.
                    preloader2.preloadTask = new BackgroundTask2(preloader2, 0);
                    preloader2.preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CurrencyPreloader[]{preloader2});
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }

        // Show update required dialog
        if (!alreadyRunning) {
            showUpdateRequiredDialog();
        }

        // Start sync
        if (!SyncManagerHolder.getInstance().isUpdateRequired() && !databaseOutdated) {
            startSync(false);
        }
    }

    /**
     * Called from initialize, and again from onResume while logoLoaded is false. Glide is given
     * the application context, so the request follows the application's lifecycle rather than this
     * activity's. ResourceLoadListener with code 4 receives the load result.
     */
    public final void loadLogo() {
        try {
            // Hide the login header unless enabled
            if (!AppUtils.getInstance().isLoginHeaderEnabled()) {
                findViewById(R.id.login_header).setVisibility(View.GONE);
            }

            // Define image builder
            RequestBuilder requestBuilder = Glide.with(getApplicationContext())
                    .load(R.drawable.logo)
                    .listener(new ResourceLoadListener(this, 4));
            ViewTarget target = requestBuilder.into(logoView);
            // Shows the logo drawable immediately as a placeholder while Glide loads the same
            // resource.
            target.onLoadStarted(ContextCompat.getDrawable(this, R.drawable.logo));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Returns true only when an account of the app's type was found and loaded; the caller then
     * continues startup directly. Every false return has already started an activity for a result:
     * the account chooser with request code 2 or the login screen with request code 1, both
     * finished in onActivityResult. The login screen is used when no account exists, or when
     * forceLoginDialog or loggedOut is set, even if accounts exist.
     */
    public final boolean selectAccount() {
        // Android Accounts
        Account[] accountsByType = SyncManagerHolder.getInstance().accountManager.getAccountsByType("de.quasania.user");
        if (accountsByType.length != 0 && !SyncManagerHolder.getInstance().getBooleanPref("forceLoginDialog", false)
                && !SyncManagerHolder.getInstance().getBooleanPref("loggedOut", false)) {
            Account account;
            // A single account is taken without checking its name. With several, the loop looks
            // for the one whose name equals the stored userName; for example, accounts a, b, c
            // with userName b stop at index 1.
            if (accountsByType.length != 1) {
                // More accounts -> find the account stored in the preferences
                int length = accountsByType.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        account = null;
                        break;
                    }
                    account = accountsByType[i];
                    String name = account.name;
                    if (name != null && name.equals(SyncManagerHolder.getInstance().getStringPref("userName", null))) {
                        break;
                    }
                    i++;
                }
            } else {
                account = accountsByType[0];
            }

            // Account found -> load it, otherwise let the user choose one of several accounts
            if (account != null) {
                SyncManagerHolder.getInstance().loadAccountUser(account);
                return true;
            }
            // Reached only when several accounts exist and none matches userName, because a single
            // account is always non-null.
            if (accountsByType.length > 1) {
                // Cleared so that the sync started after the user picks an account actually runs,
                // rather than jumping straight to the menu.
                alreadyRunning = false;
                Intent chooseAccountIntent = AccountManager.newChooseAccountIntent(null, null,
                        new String[]{"de.quasania.user"}, true, null, null, null, null);
                startActivityForResult(chooseAccountIntent, 2);
            }
        } else {
            // No account or login dialog forced
            alreadyRunning = false;
            Intent intentForClass = new Intent(this, LoginActivity.class);
            // These extras tell LoginActivity which account type to use and that it is adding an
            // account.
            intentForClass.putExtra("ACCOUNT_TYPE", "de.quasania.user");
            intentForClass.putExtra("IS_ADDING_ACCOUNT", true);
            startActivityForResult(intentForClass, 1);
        }
        return false;
    }

    /**
     * Called from onCreate. The three device and app checks are exclusive and run in the order
     * emulator, integrity, device check. Any of them shows a dialog and skips migrations and
     * account selection entirely, so startup moves on to migrateSettings and selectAccount only
     * when all three pass. Every exception is swallowed, including one raised while logging.
     */
    public final void initialize() {
        try {
            // pendingText is not reset here, unlike the file and the link.
            pendingImageFile = null;
            pendingDeepLink = null;

            // Content shared with the app or opened via link
            if (getIntent() != null) {
                if ("android.intent.action.SEND".equals(getIntent().getAction())) {
                    // Non-empty shared text takes precedence, and the stream is only read when no
                    // text was sent.
                    if (getIntent().hasExtra("android.intent.extra.TEXT")
                            && !TextUtils.isEmpty(getIntent().getStringExtra("android.intent.extra.TEXT"))) {
                        pendingText = getIntent().getStringExtra("android.intent.extra.TEXT");
                    } else {
                        Uri sharedUri = (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
                        if (sharedUri != null) {
                            // Copy the shared stream into a file in the cache directory
                            try {
                                // createTempFile uses the timestamp plus ".jpg" as the prefix and,
                                // because the suffix is null, appends the default ".tmp".
                                // ServerTask receives an input stream on the shared file's
                                // descriptor together with the target file, and runs on the thread
                                // pool.
                                pendingImageFile = File.createTempFile(AppUtils.nowSeconds() + ".jpg", null, getCacheDir());
                                new ServerTask(this,
                                        new FileInputStream(getContentResolver().openFileDescriptor(sharedUri, "r")
                                                .getFileDescriptor()), pendingImageFile)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                // Cleared on failure so that openMenu does not forward a file that
                                // was never filled.
                                pendingImageFile = null;
                            }
                        }
                    }
                } else if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                    // The link's URI is kept as a string and forwarded by openMenu as deepLinkUri.
                    pendingDeepLink = getIntent().getData().toString();
                }
            }

            // Start time
            startTimeMillis = System.currentTimeMillis();

            // ImageView - app logo
            logoView = (ImageView) findViewById(R.id.main_iv_logo);

            // Set context for sync service
            SyncSession.getLoginSession();
            // Stores the application context rather than this activity, so the sync session does
            // not hold a reference to this screen.
            SyncSession.appContext = getApplicationContext();

            // Initialize database and connection helper classes
            UserDatabase.getInstance(getApplicationContext());

            // Load image
            loadLogo();

            // Sync Status
            syncStatusView = (TextView) findViewById(R.id.main_tv_sync_status);

            // Progress dialog
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);

            // Sync message handler
            messageHandler = new MainActivityHandler(this);

            // Emulator detection warning
            if (AppUtils.getInstance().isEmulator()) {
                // A detected emulator gets a non-cancelable warning, after which the sync manager
                // is reset with both flags true. A failing reset is only logged.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warning_emulator_title);
                builder.setMessage(R.string.warning_emulator_message);
                builder.setPositiveButton(R.string.app_database_outdated_button_exit, null);
                builder.setCancelable(false);
                alertDialog = builder.create();
                // The dialog is kept in alertDialog. MainDialogShowListener receives code 0 here
                // and code 1 for the modified-app warning, which tells the two cases apart when
                // the dialog is shown.
                alertDialog.setOnShowListener(new MainDialogShowListener(this, 0));
                alertDialog.show();
                try {
                    SyncManagerHolder.getInstance().reset(true, true);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            // APP integrity check
            else if (!AppUtils.getInstance().isAppGenuine() || Arrays.asList(PreloadDefaults.placeholderUrls).contains(AppUtils.sha256Hex(AppUtils.getInstance().getAppSignatureHash()))) {
                // Taken when AppUtils reports that the app is not genuine, or when the SHA-256 hex
                // of the signature hash appears in placeholderUrls.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warning_modified_app_title);
                builder.setMessage(R.string.warning_modified_app_warning);
                builder.setPositiveButton(R.string.app_database_outdated_button_exit, null);
                builder.setCancelable(false);
                alertDialog = builder.create();
                alertDialog.setOnShowListener(new MainDialogShowListener(this, 1));
                alertDialog.show();
                try {
                    SyncManagerHolder.getInstance().reset(true, true);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            // Device check failed on a device that is not in the known list
            else if (AppUtils.getInstance().isRooted() && !Arrays.asList(PreloadDefaults.sampleUrls).contains(
                    AppUtils.sha256Hex(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toLowerCase()))) {
                // Might be a false positive, ask user
                View inflate = getLayoutInflater().inflate(R.layout.dialog_inform_device_check_false_positive, null);
                // The check is skipped for devices whose lowercased ANDROID_ID hashes to an entry
                // of sampleUrls. The inflated view is passed both to the button's ClickDispatcher
                // and to the show listener. Unlike the two warnings above, this path does not
                // reset the sync manager.
                inflate.findViewById(R.id.device_check_false_positive_not_rooted_button).setOnClickListener(new ClickDispatcher(5, inflate));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(inflate);
                builder.setTitle(null);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok_button, null);
                alertDialog = builder.create();
                alertDialog.setOnShowListener(new MultiDialogShowListener(this, 0, inflate));
                alertDialog.show();
            }
            else {
                // Migrations
                migrateSettings();

                // Account selection
                if (selectAccount()) {
                    // An account loaded directly lets startup continue here; otherwise the result
                    // comes back through onActivityResult.
                    continueStartup();
                }
                // User name known or login dialog forced
                else if (!TextUtils.isEmpty(SyncManagerHolder.getInstance().getStringPref("userName", null)) || SyncManagerHolder.getInstance().getBooleanPref("forceLoginDialog", false)) {
                    // On this path selectAccount has already opened the login or chooser screen,
                    // so only alreadyRunning needs clearing.
                    alreadyRunning = false;

                } else {

                    // No user name
                    alreadyRunning = false;

                    // Show intro screen
                    if ("DE".equals(AppUtils.getInstance().getLanguageCode())) {
                        // Without a stored user name the intro screen is opened as well, but only
                        // when the language code is exactly "DE". For any other language, only the
                        // screen opened by selectAccount remains.
                        Intent intent = new Intent(this, IntroScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("mode", 2);
                        startActivity(intent);
                    }
                }
            }

        } catch (Exception e) {
            try {
                AppResourceHolder.getInstance().logException(e);
            } catch (Exception e2) {
                // Ignore all exceptions
            }
        }
    }

    /**
     * Shown when the chooser or login screen was cancelled. It cannot be dismissed without
     * pressing one of its buttons, which DialogClickListener handles with codes 2 and 3.
     */
    public final void showLoginRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.main_hint_login_required_header);
        builder.setMessage(R.string.main_hint_login_required);
        builder.setPositiveButton(R.string.main_hint_login_button_login, new DialogClickListener(this, 2));
        builder.setNegativeButton(R.string.main_hint_login_button_exit, new DialogClickListener(this, 3));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Clears alreadyRunning first. With canLogin set, it forces the login dialog for the next
     * start, removes the stored accounts and restarts the app, so the restarted selectAccount goes
     * to the login screen. Otherwise a non-cancelable dialog offers sync or exit through
     * DialogClickListener codes 4 and 5.
     */
    public final void handleOutdatedDatabase() {
        alreadyRunning = false;
        if (canLogin) {

            try {

                // Force the login dialog
                SyncManagerHolder.getInstance().putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                LoginActivity.clearAccounts(AccountManager.get(this));

                AppUtils.getInstance().restartApp();

            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

        } else {

            // Ask for a sync of the outdated database
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_database_outdated_header);
            builder.setMessage(R.string.app_database_outdated);
            builder.setPositiveButton(R.string.app_database_outdated_button_sync, new DialogClickListener(this, 4));
            builder.setNegativeButton(R.string.app_database_outdated_button_exit, new DialogClickListener(this, 5));
            builder.setCancelable(false);
            builder.show();

        }
    }

    /**
     * Final step of startup. It builds the menu intent, attaches at most one pending input and
     * finishes this activity, so it is not left on the back stack.
     */
    public final void openMenu() {
        Intent intent = new Intent(this, MenuActivity.class);

        // Start additional functions
        if (pendingImageFile != null) {
            // SINGLE_TOP is used when content is forwarded and CLEAR_TOP otherwise. Each forwarded
            // field is nulled so that a repeated call does not send it again; for example, with
            // both an image and text pending, only the image is sent.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("startFunction", "image");
            intent.putExtra("imageUri", pendingImageFile);
            pendingImageFile = null;
        } else if (pendingDeepLink != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("startFunction", "deepLink");
            intent.putExtra("deepLinkUri", pendingDeepLink);
            pendingDeepLink = null;
        } else if (!TextUtils.isEmpty(pendingText)) {
            // Text is checked with isEmpty, so an empty string is treated the same as no text.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("startFunction", "text");
            intent.putExtra("textText", pendingText);
            pendingText = null;
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Forward incoming intent extras
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                // Copied after the startFunction extras, so an incoming extra with the same key
                // replaces them.
                intent.putExtras(getIntent().getExtras());
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Has three outcomes. If the sync manager is busy, a Messenger for messageHandler is
     * registered as an observer of that sync. If another screen was already alive, the menu opens
     * at once without polling. Otherwise SyncIntentService is started with the Messenger, method
     * "MA" and, when forced is true, syncForced. The local syncStarted flag decides whether
     * polling begins.
     */
    public final void startSync(boolean forced) {
        messengerSyncActive.set(false);
        syncInProgress.set(false);
        AtomicBoolean syncStarted = new AtomicBoolean(false);

        // Other sync is in progress
        if (SyncManagerHolder.getInstance().isBusy()) {

            // Connect to current sync
            Messenger messanger = new Messenger(messageHandler);
            SyncManagerHolder.getInstance().addObserver(messanger);
            messengerSyncActive.set(true);
            syncStarted.set(true);

        }
        else if (alreadyRunning) {
            openMenu();
        }
        // Start sync
        else {
            Intent intent = new Intent(this, SyncIntentService.class);
            intent.putExtra("msgSyncService", new Messenger(messageHandler));
            intent.putExtra("method", "MA");
            if (forced) {
                intent.putExtra("syncForced", true);
            }
            try {
                startService(intent);
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            // A failed startService is only logged, and polling still begins because syncStarted
            // is set either way.
            syncInProgress.set(false);
            syncStarted.set(true);
        }

        // Poll the sync state
        if (syncStarted.get()) {
            Timer timer = new Timer();
            PollingTimerTask pollingTimerTask = new PollingTimerTask(this);
            // PollingTimerTask first runs after 1000 ms and then every 500 ms, on the Timer's own
            // background thread.
            timer.schedule(pollingTimerTask, 1000L, 500L);
        }
    }

    /**
     * Request code 2 is the account chooser and request code 1 is the login screen, both started
     * by selectAccount and handled the same way. A result of -1 (RESULT_OK) carrying an account
     * name selects that account and continues startup. A result of 0 (RESULT_CANCELED) shows the
     * login-required dialog, and any other result code is ignored.
     */
    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        Bundle extras;
        String string;
        if (i == 2) {
            // Android account selection
            if (i2 == -1 && intent.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {

                // Account selected
                extras = intent.getExtras();
                string = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
                SyncManagerHolder.getInstance().selectAccount(string);
                continueStartup();

            } else if (i2 == 0) {
                showLoginRequiredDialog();
            }
        } else if (i == 1) {
            // Login
            if (i2 == -1 && intent.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {

                // Account selected
                extras = intent.getExtras();
                string = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
                SyncManagerHolder.getInstance().selectAccount(string);
                continueStartup();

            } else if (i2 == 0) {
                showLoginRequiredDialog();
            }
        } else {
            // Any other request code falls through to the default handling.
            super.onActivityResult(i, i2, intent);
        }
    }

    /**
     * alreadyRunning is decided before initialize, from the activity AppUtils last stored. That
     * activity must be of a class other than MainActivity and be neither finishing nor destroyed.
     * An exception here, or from super.onCreate or the layout, is logged and finishes the
     * activity.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_main);

            // Already running?
            if (AppUtils.getInstance().getActivity() != null && !(AppUtils.getInstance().getActivity() instanceof MainActivity) &&
                    !AppUtils.getInstance().getActivity().isFinishing() && !AppUtils.getInstance().getActivity().isDestroyed()) {
                alreadyRunning = true;
            }

            // Initialization
            initialize();

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A failure to set the sync context is ignored without logging, unlike the steps below.
        try {
            // Set context for sync service
            SyncSession.initContext(getApplicationContext());
        } catch (Exception e) {
            // Ignore
        }
        try {
            // Registers this activity with AppUtils, and the next MainActivity's onCreate checks
            // against it. Because a MainActivity stored here never sets alreadyRunning, only other
            // screens of the app do.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        try {
            // Load image displayed
            if (!logoLoaded) {
                loadLogo();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
