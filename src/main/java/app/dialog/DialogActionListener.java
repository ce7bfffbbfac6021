package app.dialog;

import android.content.DialogInterface;

import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.syncservice.SetFindableEvent;

/**
 * Generic dialog button handler. Codes 1, 3, 4 and 5 add nothing to the click. Codes 2, 6 and 7
 * cancel, so any cancel listener fires. Codes 8–12 restart the app. Every other code, negative
 * ones included, turns off findability.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener
{
    // Clicked event action type
    public final int action;

    // Explicit value constructor
    public DialogActionListener(int action) { this.action = action; }

    // Dialog button click tasks
    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        switch(this.action)
        {
            // App review: keep asking for a second rating
            case 0: SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "askForSecondRating"); break;
            // Nothing to do
            case 1: break;
            case 3: break;
            case 4:
            case 5: break;
            // Close the dialog
            case 2: dialog.cancel(); break;
            case 6: dialog.cancel(); break;
            case 7: dialog.cancel(); break;
            // Restart the app
            case 8: AppUtils.getInstance().restartApp(); break;
            case 9: AppUtils.getInstance().restartApp(); break;
            case 10: AppUtils.getInstance().restartApp(); break;
            case 11: AppUtils.getInstance().restartApp(); break;
            case 12: AppUtils.getInstance().restartApp(); break;

            default:
                // Set the "Is findable" account preference to false
                SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "us_userFindable");
                // The local preference is written first, then the same change is queued for sync,
                // so the two agree once the event runs.
                SyncManager.getInstance().queueSetFindable(new SetFindableEvent(false)); // hide

                break;
        }
    }

}
