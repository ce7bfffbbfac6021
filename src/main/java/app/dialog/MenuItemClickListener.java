package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.core.CurrencyPreloader;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.dialog.AlertDialogBuilder;

import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.messaging.MessagingActivity;
import de.quasania.quasania.notes.NotesActivity;
import de.quasania.quasania.notes.SewingSuppliesActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;
import de.quasania.quasania.projects.ProjectsActivity;
import de.quasania.quasania.projects.PublicSewingDiariesActivity;
import de.quasania.quasania.settings.SettingsActivity;
import de.quasania.quasania.storefinder.StoreFinderActivity;
import de.quasania.quasania.user.UserAccountActivity;

/**
 * Click handler for the MenuActivity entries, one action code per entry. Most entries first check
 * local sync state. If that falls short, they offer a sync dialog whose MenuDialogListener code
 * (8–17) belongs to that entry; otherwise they start the target screen. Every branch catches and
 * logs, so a click never throws.
 */
public final class MenuItemClickListener implements View.OnClickListener
{
    // Instance fields
    public final int action;
    public final MenuActivity activity;

    // Explicit value constructor
    public MenuItemClickListener(MenuActivity menuActivity, int action)
    {
        // Preset local variables to instance fields
        this.action = action;
        this.activity = menuActivity;
    }

    @Override
    public final void onClick(View v)
    {
        // Get the menu action to perform
        switch(this.action)
        {
            // Store finder
            case 0:
                // Assume check failed, until it succeeds
                boolean checksFailed = true;

                // Icon missing ?
                boolean googlePlayIconMissing = true;
                // An exception from the lookup leaves googlePlayIconMissing true, so the Play
                // Services check still runs.
                try { if(CurrencyPreloader.getInstance().getLargeIcon() != null) googlePlayIconMissing = false; }
                catch (Exception err) { /* Treat a failed lookup as missing */ }

                // If the icon is missing, check for Google Play Services
                if(googlePlayIconMissing)
                {
                    // Check if the device supports Google Play Services
                    if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
                        // Reached only when the check result is non-zero. Install maps to action
                        // 14, and OK has no listener.
                        AlertDialogBuilder playServicesDialog = new AlertDialogBuilder(activity);
                        playServicesDialog.setTitle(R.string.play_services_missing_title);
                        playServicesDialog.setMessage(R.string.play_services_missing_text);
                        playServicesDialog.setCancelable(false); // not cancelable
                        playServicesDialog.setPositiveButton(R.string.play_services_install,
                                new MenuDialogListener(this.activity, 14));
                        playServicesDialog.setNegativeButton(R.string.ok_button, null);
                        playServicesDialog.show();

                        // Failed checks and await user action
                        checksFailed = true;
                    }

                    // Google Play Services available
                    else checksFailed = false;
                }

                // Icon present, perform other checks
                else checksFailed = false;

                // All checks positive ?
                if(!checksFailed)
                {
                    // Reached only when the checks passed. localDbValid also needs the icon, so an
                    // icon that was missing while Play Services passed always leads to the sync
                    // dialog. Both counts use >= 1000, so exactly 1000 passes.
                    try
                    {
                        // Icon present and enough local data synced
                        boolean localDbValid = !googlePlayIconMissing
                                && SyncManager.getInstance().getUsers() != null
                                && SyncManager.getInstance().getUsers().size() >= 1000
                                && SyncManager.getInstance().getCache().size() >= 1000;

                        // Invalid local data found ?
                        if(!localDbValid) {
                            // Create a new dialog
                            AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                            // Begin building the alert dialog
                            localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                            localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                            // Sync code 15 belongs to this entry.
                            localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                    new MenuDialogListener(this.activity, 15));
                            localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                            localDbEmptyDialog.setCancelable(false);

                            localDbEmptyDialog.show();
                        }
                        // Open storefinder
                        else try
                        {
                            // Show a progress message
                            activity.progressText.setVisibility(View.VISIBLE);
                            // The loading views are shown before the launch and stay visible if it
                            // throws, since the catch only logs.
                            activity.progressText.setText(R.string.menu_loading_storefinder);
                            activity.progressText.setVisibility(View.VISIBLE);

                            // Trigger activity launch action
                            activity.startActivity(new Intent(activity, StoreFinderActivity.class));
                        }
                        catch (Exception err) { AppResourceHolder.getInstance().logException(err); }
                    }
                    catch (Exception err) { AppResourceHolder.getInstance().logException(err); }
                }

                break;
            // Projects of other users
            case 1:
                // Attempt opening list
                try
                {
                    // More than 1000 users synced locally
                    boolean localDbValid = SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() > 1000;

                    // Invalid local data found ?
                    if(!localDbValid)
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        // The check above needs more than 1000 users, so exactly 1000 still shows
                        // this dialog, unlike the >= 1000 entries. Sync code 13.
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 13));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open project browser
                    else {
                        // Does the device have Internet ?
                        if (!AppUtils.getInstance().isOnline())
                            Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();

                        // Run activity
                        else {
                            // Trigger activity launch action
                            activity.startActivity(new Intent(activity, PublicSewingDiariesActivity.class));
                            // Set only after startActivity returns. A throwing launch leaves
                            // hideUnseenProjects unchanged.
                            activity.hideUnseenProjects = true;
                        }
                    }
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }

                break;
            // User profile space
            case 2:
                // Attempt opening user profile
                try
                {
                    // At least 1000 users synced locally and a non-zero notification count
                    boolean localDbValid = SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() >= 1000
                            && SyncManager.getInstance().getNotificationCount() != 0;

                    // Invalid local data found ?
                    if(!localDbValid)
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        // Sync code 16. With a notification count of zero this dialog shows
                        // however many users are synced.
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 16));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open user profile
                    else
                    {
                        // Run user details activity
                        Intent userDetailsIntent = new Intent(activity, UserAccountActivity.class);

                        // Create extras bundle and set our target userId
                        Bundle userDetailsBundle = new Bundle();
                        // If getCurrentUser returns null, getId throws here, and the catch only
                        // logs, so no screen opens.
                        userDetailsBundle.putInt("userId", SyncManager.getInstance().getCurrentUser().getUserId());

                        // Add to intent
                        userDetailsIntent.putExtras(userDetailsBundle);

                        activity.startActivity(userDetailsIntent);
                    }
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // App settings
            case 3:
                // Attempt to open settings activity
                try {
                    // Show icon and run action
                    activity.settingsActiveIcon.setVisibility(View.VISIBLE);
                    // The icon is shown before the launch and stays visible if the launch throws.
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // Social media and support
            case 4:
                // Attempt to open social media activity
                try {
                    // Show icon and run action
                    activity.socialMediaActiveIcon.setVisibility(View.VISIBLE);
                    Intent socialMediaIntent = new Intent(activity, SocialMediaContactActivity.class);
                    socialMediaIntent.putExtra("showSupportUs", true);
                    // This is the only entry that passes showSupportUs as true.
                    activity.startActivity(socialMediaIntent);
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // Market finder
            case 5:
                // Attempt opening list
                try {
                    // Sections present and at least 1000 users synced locally
                    boolean localDbValid = SyncManager.getInstance().getSections().size() != 0
                            && SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() >= 1000;

                    // Invalid local data found ?
                    if(!localDbValid)
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        // Sync code 12.
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 12));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open market finder
                    else {
                        // Show icon and run action
                        activity.fabricsMarketsActiveIcon.setVisibility(View.VISIBLE);
                        activity.startActivity(new Intent(activity, MarketFinderActivity.class));
                    }
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // Notes list
            case 6:
                // Attempt to open activity
                try
                {
                    // Non-zero notification count and at least 1000 users synced locally
                    boolean localDbValid = SyncManager.getInstance().getNotificationCount() != 0
                            && SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() >= 1000;

                    // Invalid local data found ?
                    if(!localDbValid || SyncManager.getInstance().isProjectsLocalTsUnset() || SyncManager.getInstance().isNotesSyncPending())
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        // Even with enough users and notifications, this dialog also shows while
                        // the projects timestamp is unset or a notes sync is pending. Sync code
                        // 10.
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 10));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open notes list
                    else {
                        // Show icon and run action
                        activity.sizeNotesActiveIcon.setVisibility(View.VISIBLE);
                        activity.startActivity(new Intent(activity, NotesActivity.class));
                    }
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // Sewing supplies list
            case 7:
                // Attempt to open activity
                try
                {
                    // Non-zero notification count and at least 1000 users synced locally
                    boolean localDbValid = SyncManager.getInstance().getNotificationCount() != 0
                            && SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() >= 1000;

                    // Invalid local data found ?
                    if(!localDbValid || SyncManager.getInstance().isProjectsLocalTsUnset() || SyncManager.getInstance().isNotesSyncPending())
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        // Same three conditions as the notes entry. Sync code 9.
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 9));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open sewing supplies list
                    else {
                        // Show icon and run action
                        activity.sewingSuppliesActiveIcon.setVisibility(View.VISIBLE);
                        activity.startActivity(new Intent(activity, SewingSuppliesActivity.class));
                    }
                }
                // Catch any exceptions
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // Project management space
            case 8:
                // Attempt opening project list
                try
                {
                    // Non-zero notification count and at least 1000 users synced locally
                    boolean localDbValid = SyncManager.getInstance().getNotificationCount() != 0
                            && SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() >= 1000;

                    // Invalid local data found ?
                    if(!localDbValid || SyncManager.getInstance().isProjectsLocalTsUnset() || SyncManager.getInstance().isNotesSyncPending())
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        // Same conditions again. Sync code 8.
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 8));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open project list
                    else {
                        // Show icon and run action
                        activity.projectsActiveIcon.setVisibility(View.VISIBLE);
                        activity.startActivity(new Intent(activity, ProjectsActivity.class));
                    }
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // Messaging space
            case 9:
                // Attempt opening messaging activity
                try
                {
                    // Non-zero notification count and at least 1000 users synced locally
                    boolean localDbValid = SyncManager.getInstance().getNotificationCount() != 0
                            && SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() >= 1000;

                    // Invalid local data found ?
                    if(!localDbValid || SyncManager.getInstance().isProjectsLocalTsUnset() || SyncManager.getInstance().isNotesSyncPending())
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        // Same conditions. Sync code 17. Unlike the three entries above, valid
                        // data still needs a connection before the screen opens.
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 17));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open messaging view
                    else {
                        // Does the device have Internet ?
                        if (!AppUtils.getInstance().isOnline())
                            Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();

                        // Run activity
                        else {
                            // Show icon
                            activity.messagingActiveIcon.setVisibility(View.VISIBLE);

                            // Stop the polling timer before leaving the menu
                            if(activity.chatPollTimer != null) { activity.chatPollTimer.cancel(); activity.chatPollTimer = null; }

                            // Attempt opening messaging activity view
                            activity.startActivity(new Intent(activity, MessagingActivity.class));

                        }
                    }
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // App community space
            case 10:
                // Attempt opening list
                try
                {
                    // More than 1000 users synced locally
                    boolean localDbValid = SyncManager.getInstance().getUsers() != null
                            && SyncManager.getInstance().getUsers().size() > 1000;

                    // Invalid local data found ?
                    if(!localDbValid)
                    {
                        // Create a new dialog
                        AlertDialogBuilder localDbEmptyDialog = new AlertDialogBuilder(activity);

                        // Begin building the alert dialog
                        localDbEmptyDialog.setTitle(R.string.menu_missing_items_title);
                        // More than 1000 users are required here too, so exactly 1000 fails. Sync
                        // code 11.
                        localDbEmptyDialog.setMessage(R.string.menu_missing_items_message);
                        localDbEmptyDialog.setPositiveButton(R.string.menu_missing_items_sync_now,
                                new MenuDialogListener(this.activity, 11));
                        localDbEmptyDialog.setNegativeButton(R.string.cancel_button, null);
                        localDbEmptyDialog.setCancelable(false);

                        localDbEmptyDialog.show();
                    }
                    // Open user list browser
                    else if(AppUtils.getInstance().isOnline()) {
                        // Show community loading icon and message
                        activity.communityActiveIcon.setVisibility(View.VISIBLE);
                        // Offline shows a different message from the retry toast of entries 1 and
                        // 9. The loading views are set before openUserList runs.
                        activity.progressText.setText(R.string.menu_loading_community);
                        activity.progressText.setVisibility(View.VISIBLE);

                        // Run community view
                        activity.openUserList(null);
                    }
                    else Toast.makeText(activity, R.string.fail_no_internet_reconnect_to_use_this_functionality, Toast.LENGTH_LONG).show();
                }
                catch(Exception err) { AppResourceHolder.getInstance().logException(err); }
                break;
            // Open instruction page
            default:
            // Attempt to load instructions using a web browser
            try
            {
                // Use the instructions matching the app language
                String instructionsLink;
                // The language picks the instructions page. Every non-German language gets the
                // second link.
                if(AppUtils.isGerman()) instructionsLink = "https://www.sewing-diary.example/android-batterieoptimierung-abschalten/";
                else instructionsLink = "https://www.craft-notes.example/disable-battery-optimization/";

                // Trigger activity action
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instructionsLink)));
            }
            // Catch any exceptions encountered
            catch (Exception err) {
                // Also reached when no app can handle the VIEW intent, which is why the toast
                // reports a missing browser.
                AppResourceHolder.getInstance().logException(err);
                Toast.makeText(activity, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
            }
            break;
        }
    }
}
