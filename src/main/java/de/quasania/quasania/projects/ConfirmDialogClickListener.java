/*
 * Reacts to a confirmation dialog's button. Modes 0 and 1 run the same steps on a
 * SwipableDiaryItemFragment: they set its project's published flag to the opposite of isToRemove,
 * save it, reload the project and comments, and dismiss the stored dialog. Other modes pass a
 * Bundle to MenuActivity.openMessaging. Each constructor fixes which types target and data hold,
 * and onClick casts them according to the mode.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.os.Bundle;

import de.quasania.quasania.MenuActivity;

import androidx.appcompat.app.AlertDialog;
import app.sync.SyncManager;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    public final Object data;

    public final Object target;

    public final boolean isToRemove;

    public final int setFlag;

    public ConfirmDialogClickListener(MenuActivity target, Bundle data, boolean isToRemove) {
        // Mode 2 falls into the default branch, so listeners built here always route to
        // openMessaging.
        this.setFlag = 2;
        this.target = target;
        this.data = data;
        this.isToRemove = isToRemove;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (setFlag) {
        case 0:
            final SwipableDiaryItemFragment sf = (SwipableDiaryItemFragment) target;
            final AlertDialog dd0 = (AlertDialog) data;
            ((Project) sf.item).setPublished(!isToRemove);
            SyncManager.getInstance().saveProject((Project) sf.item, false, null);
            sf.commentsChanged = true;
            sf.reloadProject();
            sf.loadComments();
            dd0.dismiss();
            break;
        case 1:
            final SwipableDiaryItemFragment sf1 = (SwipableDiaryItemFragment) target;
            final AlertDialog dd1 = (AlertDialog) data;
            ((Project) sf1.item).setPublished(!isToRemove);
            SyncManager.getInstance().saveProject((Project) sf1.item, false, null);
            sf1.commentsChanged = true;
            sf1.reloadProject();
            sf1.loadComments();
            dd1.dismiss();
            break;
        default:
            final MenuActivity ma = (MenuActivity) target;
            ma.openMessaging((Bundle) data, isToRemove);
            break;
        }
    }

    /**
     * Mode should be 0 or 1 here, because any other value takes the default branch, which casts
     * target to MenuActivity and data to Bundle.
     */
    public ConfirmDialogClickListener(SwipableDiaryItemFragment target, boolean isToRemove, AlertDialog data,
                                      int mode) {
        this.setFlag = mode;
        this.target = target;
        this.isToRemove = isToRemove;
        this.data = data;
    }
}
