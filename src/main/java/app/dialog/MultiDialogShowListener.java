/*
 * Wires click listeners onto a dialog's buttons when it is shown, with kind choosing how the two
 * untyped constructor arguments are cast and which handler each button gets. Each kind expects a
 * specific pair of types, and a mismatch throws ClassCastException inside onShow. The wiring
 * happens on show because getButton returns null before the dialog is created. Only kinds 2 and 3
 * wrap the lookup in try/catch and just log a failure.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.account.OnlineSettingsFragment;
import app.auth.PickerClickListener;
import androidx.appcompat.app.AlertDialog;
import app.dialog2.ClickDispatcher;
import app.log.AppResourceHolder;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.MenuActivity;

public final class MultiDialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The argument order is first, kind, second. First is usually the owner and second the dialog
     * or view, except in kind 3, where first is the DatePickerDialog and second a Context.
     */
    public MultiDialogShowListener(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                // Kind 0: the positive button of the activity's own alertDialog gets action 0
                // along with the passed view.
                final MainActivity activity = (MainActivity) first;
                final View view = (View) second;

                activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ViewClickHandler(activity, 0, view));
                break;
            case 1:
                // Kind 1: all three buttons of the passed dialog get handlers, and the neutral one
                // dismisses through DialogDismissClickListener with mode 0.
                final MenuActivity activity2 = (MenuActivity) first;
                final AlertDialog alertDialog = (AlertDialog) second;

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MenuItemClickListener(activity2, 11));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ViewClickHandler(activity2, 1, alertDialog));
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new DialogDismissClickListener(alertDialog, 0));
                break;
            case 2:
                // Kind 2: only the date picker's neutral button is rebound, dispatching code 6 to
                // the picker listener.
                final PickerClickListener itemAddDialog_customPickerDialogListener = (PickerClickListener) first;
                final DatePickerDialog datePickerDialog = (DatePickerDialog) second;

                try {
                    datePickerDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                            .setOnClickListener(new ClickDispatcher(6, itemAddDialog_customPickerDialogListener));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                break;
            case 3:
                // Kind 3 swaps the roles: first is the picker, and second is the context handed to
                // dispatch code 8.
                final DatePickerDialog datePickerDialog2 = (DatePickerDialog) first;
                final Context context = (Context) second;
                try {
                    datePickerDialog2.getButton(DialogInterface.BUTTON_NEUTRAL)
                            .setOnClickListener(new ClickDispatcher(8, context));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            // Every kind above 3 lands here and expects an OnlineSettingsFragment and an
            // AlertDialog.
            default:
                // The same three-button layout as kind 1, with the fragment-specific codes 16, 22
                // and 27.
                final OnlineSettingsFragment onlineSettingsFragment = (OnlineSettingsFragment) first;
                final AlertDialog manageOnlineHandlerDialog = (AlertDialog) second;

                manageOnlineHandlerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new ClickDispatcher(16, onlineSettingsFragment));
                manageOnlineHandlerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setOnClickListener(new ViewClickHandler(onlineSettingsFragment, 22, manageOnlineHandlerDialog));
                manageOnlineHandlerDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new DialogDismissClickListener(manageOnlineHandlerDialog, 27));
        }
    }
}
