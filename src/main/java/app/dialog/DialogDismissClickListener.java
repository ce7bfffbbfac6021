/*
 * Handles a click on a view inside an AlertDialog by closing that dialog, with the integer action
 * chosen at construction deciding what else happens. Most actions only dismiss. A few also store a
 * per-user preference through SyncManager or log out of the Facebook LoginManager. Some catch any
 * exception thrown by dismiss and pass it to AppResourceHolder's logger instead of letting it
 * propagate. Both fields are final, so one instance takes the same path on every click.
 */
package app.dialog;

import android.view.View;

import com.facebook.login.LoginManager;

import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.notes.NoteListAdapter;
import de.quasania.quasania.notes.NoteWithPhotosFragment;
import de.quasania.quasania.projects.ProjectListAdapter;
import de.quasania.quasania.projects.SwipableDiaryItemFragment;
import de.quasania.quasania.user.UserProfileFragment;

import app.account.OnlineSettingsFragment;
import app.log.AppResourceHolder;
import app.sync.SyncManager;
import androidx.appcompat.app.AlertDialog;

public final class DialogDismissClickListener implements View.OnClickListener
{
    /**
     * Case selector read by onClick. The values 0 to 27 pick a specific case, and any other value,
     * negative or above 27, falls to the default branch.
     */
    public final int action;
    /**
     * Dialog closed by every branch. It is not null-checked, so a null dialog makes the unguarded
     * branches throw NullPointerException, while the guarded branches catch it and log it.
     */
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view)
    {
        // Java matches cases by value, so default being listed first does not make it handle low
        // numbers; only values outside 0 to 27 reach it.
        switch (action)
        {
            default:
                int FLAGS_UNSAVE_in_onClick_in_new_DisplayUserMenuActionSetDialogClickListener = UserProfileFragment.DEFAULT_FLAG;
                // Any Exception from dismiss is caught here and logged, so the click handler
                // returns normally instead of propagating it.
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 0:
                int FLAGS_SAVE_in_onClick_in_new_StartLinkThisPostWithOtherPostDialogClickListener = MenuActivity.FLAGS_SAVE;
                // Stores Boolean.TRUE through SyncManager before closing, so the preference is
                // written even if the following dismiss throws; if the store call throws, dismiss
                // is skipped.
                SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "");
                dialog.dismiss();
                break;
            case 1:
                Long FLAGS_NONE_in_onClick_in_new_UserSwitchCancelClickListener = LoginActivity.FLAGS_NONE;
                // Dismissing first means a throwing dismiss skips the Facebook logout in cases 1
                // to 3.
                dialog.dismiss();
                LoginManager.getInstance().logOut();
                break;
            case 2:
                Long FLAGS_NONE_in_onClick_in_new_UserLogoutCancelClickListener = LoginActivity.FLAGS_NONE;
                dialog.dismiss();
                LoginManager.getInstance().logOut();
                break;
            case 3:
                Long FLAGS_NONE_in_onClick_in_new_UserLogoutCancelClickListener2 = LoginActivity.FLAGS_NONE;
                dialog.dismiss();
                LoginManager.getInstance().logOut();
                break;
            case 4:
                Long FLAGS_NONE_in_onClick_in_new_UserNewAccountDialogClickCancelListener2 = LoginActivity.FLAGS_NONE;
                // Cases 4 and 5 reverse that order: logout runs before dismiss, so the
                // LoginManager session is cleared even if dismiss then throws.
                LoginManager.getInstance().logOut();
                dialog.dismiss();
                break;
            case 5:
                Long FLAGS_NONE_in_onClick_in_new_StartLoginFlowDialogClickListener = LoginActivity.FLAGS_NONE;
                LoginManager.getInstance().logOut();
                dialog.dismiss();
                break;
            case 6:
                int DEFAULT_PLAN_INDEX_in_onClick_end_in_new_DismissCancelable2ClickListener = SupportUsActivity.DEFAULT_PLAN_INDEX;
                // Cases 6 to 21, 24 and 27 only dismiss, without a try block, so any exception
                // from dismiss reaches the caller of onClick.
                dialog.dismiss();
                break;
            case 7:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CanceledDialogClickListener = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 8:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CanceledDialogClickListener2 = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 9:
                int DEFAULT_PLAN_INDEX_in_onClick_end_in_new_DismissCancelable2ClickListener2 = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 10:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CloseClickListener = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 11:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CanceledDialogClickListener3 = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 12:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CanceledDialogClickListener4 = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 13:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CanceledDialogClickListener5 = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 14:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CancelDialogClickListener = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 15:
                int DEFAULT_PLAN_INDEX_in_onClick_in_new_CanceledDialogClickListener6 = SupportUsActivity.DEFAULT_PLAN_INDEX;
                dialog.dismiss();
                break;
            case 16:
                int DEFAULT_VALUE_in_onClick_in_new_DoNotShowAgainDialogClickListener = MarketFinderActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            case 17:
                int DEFAULT_VALUE_in_onClick_in_new_NoPermissionDialogClickListener = MarketFinderActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            case 18:
                int NONE_in_onClick_end_in_new_RemovePhotoDialogClickListener2 = NoteListAdapter.ADAPTER_VARIANT;
                dialog.dismiss();
                break;
            case 19:
                int NONE_in_onClick_end_in_new_RemovePhotoDialogClickListener3 = NoteListAdapter.ADAPTER_VARIANT;
                dialog.dismiss();
                break;
            case 20:
                int FLAG_NONE_in_onClick_in_new_RemovePhotoDialogClickListener = NoteWithPhotosFragment.DEFAULT_MODE;
                dialog.dismiss();
                break;
            case 21:
                int FLAG_NONE_in_onClick_end_in_new_RemovePhotoDialogClickListener2 = NoteWithPhotosFragment.DEFAULT_MODE;
                dialog.dismiss();
                break;
            case 22:
                // Cases 22, 23, 25 and 26 behave like the default branch: a guarded dismiss whose
                // exception is logged and swallowed.
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 23:
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 24:
                int NONE_in_onClick_end_in_new_RemovePhotoDialogClickListener = ProjectListAdapter.initialFlag;
                dialog.dismiss();
                break;
            case 25:
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 26:
                int NONE_in_onClick_end_in_new_DoNotUseThisPhotoClickListener2 = SwipableDiaryItemFragment.DEFAULT_TYPE;
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 27:
                int FLAGS_NONE_in_onClick_end_in_new_GoBackToTextClickListener2 = OnlineSettingsFragment.NO_FLAGS;
                dialog.dismiss();
                break;
        }
    }

    /**
     * Arguments come as dialog then action, the reverse of the field order. Callers must pass the
     * action code last, since swapping them would not compile only if the types differ, and here
     * they do.
     */
    public DialogDismissClickListener(AlertDialog dialog, int action)
    {
        this.action = action;
        this.dialog = dialog;
    }
}
