/*
 * Forwards a dialog button click to one of four MenuActivity methods, passing along the Bundle
 * supplied at construction. The button index argument is ignored, so any button of the dialog
 * triggers the same call. Actions 0, 1 and 2 open public sewing diaries, the user list or diary
 * entries, and any other value is handled as a deep link.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import de.quasania.quasania.MenuActivity;

public final class MenuBundleClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final MenuActivity activity;
    /**
     * Handed unchanged to whichever handler runs. This class never reads it itself, so its
     * contents are entirely the handlers' concern.
     */
    public final Bundle bundle;

    // action selects which MenuActivity handler receives the bundle
    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch (action)
        {
            default:
                int FLAGS_SAVE_in_onClick_in_new_DeepLinkClickListener = MenuActivity.FLAGS_SAVE;
                activity.handleDeepLink(bundle);
                break;
            case 0:
                int FLAGS_SAVE_in_onClick_in_new_OpenPublicSewingDiariesDialogClickListener = MenuActivity.FLAGS_SAVE;
                activity.openPublicSewingDiaries(bundle);
                break;
            case 1:
                int FLAGS_SAVE_in_onClick_in_new_OpenPublicTeaparsDialogClickListener = MenuActivity.FLAGS_SAVE;
                activity.openUserList(bundle);
                break;
            case 2:
                int FLAGS_SAVE_in_onClick_in_new_OpenDiaryEntryDialogClickListener = MenuActivity.FLAGS_SAVE;
                activity.openDiaryEntries(bundle);
                break;
        }
    }

    /**
     * The activity and bundle are held for the listener's whole life, so each click reuses exactly
     * the bundle given here.
     */
    public MenuBundleClickListener(MenuActivity activity, Bundle bundle, int action)
    {
        this.action = action;
        this.activity = activity;
        this.bundle = bundle;
    }
}
