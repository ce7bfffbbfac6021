/*
 * Attaches the save logic to a dialog's positive button once the dialog is on screen. The listener
 * holds the twelve references the save handler needs. In onShow it passes them all to a new
 * CleanUpSaveClickListener set on that button. Because a plain View.OnClickListener replaces the
 * button's default action, the dialog closes only when the save handler dismisses it. Invalid
 * input can therefore keep the dialog open.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import androidx.appcompat.app.AlertDialog;
import app.log.AppResourceHolder;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanUpDialogShowListener implements DialogInterface.OnShowListener {
    public final CleanUpProjectActivity activity;
    public final AlertDialog dialog;
    public final CleanUpProjectSectionContainer container;
    public final LinkedHashMap categoryMap;
    /**
     * Shared with the code that built the dialog and passed on unchanged. The save handler reads
     * this flag and may reset it.
     */
    public final AtomicBoolean hasTrashState;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final EditText nameField;
    public final EditText amountField;
    public final EditText noteField;
    public final AppCompatSpinner firstSpinner;
    public final AppCompatSpinner secondSpinner;

    /**
     * The generic field names hold named parameters. widthSpinner goes to firstSpinner,
     * lengthSpinner to secondSpinner, hasPhotosView to firstIcon and obsoleteView to secondIcon.
     * onShow forwards them in the order the save listener's constructor expects.
     */
    public CleanUpDialogShowListener(EditText nameField, EditText amountField, EditText noteField, ImageView hasPhotosView, ImageView obsoleteView, AlertDialog dialog,
                                     AppCompatSpinner widthSpinner, AppCompatSpinner lengthSpinner, CleanUpProjectActivity activity, CleanUpProjectSectionContainer container,
                                     LinkedHashMap categoryMap, AtomicBoolean hasTrashState) {
        this.activity = activity;
        this.dialog = dialog;
        this.nameField = nameField;
        this.amountField = amountField;
        this.noteField = noteField;
        this.container = container;
        this.categoryMap = categoryMap;
        this.firstSpinner = widthSpinner;
        this.secondSpinner = lengthSpinner;
        this.firstIcon = hasPhotosView;
        this.hasTrashState = hasTrashState;
        this.secondIcon = obsoleteView;
    }

    @Override
    public final void onShow(DialogInterface di) {
        AlertDialog dialog = this.dialog;
        EditText nameField = this.nameField;
        EditText amountField = this.amountField;
        EditText noteField = this.noteField;
        CleanUpProjectSectionContainer container = this.container;
        LinkedHashMap categoryMap = this.categoryMap;
        AppCompatSpinner widthSpinner = this.firstSpinner;
        AppCompatSpinner lengthSpinner = this.secondSpinner;
        ImageView hasPhotosView = this.firstIcon;
        AtomicBoolean hasTrashState = this.hasTrashState;
        ImageView obsoleteView = this.secondIcon;
        int reqCodeEditProjectSection = CleanUpProjectActivity.DEFAULT_RESULT_CODE;
        CleanUpProjectActivity activity = this.activity;

        try {
            // -1 is DialogInterface.BUTTON_POSITIVE. AlertDialog creates its buttons only when
            // shown, so this lookup belongs in onShow rather than at build time. If anything fails
            // here, such as a null button, the error is logged and the button keeps its default
            // behaviour.
            dialog.getButton(-1).setOnClickListener(new CleanUpSaveClickListener(nameField, amountField, noteField, hasPhotosView, obsoleteView, dialog,
                    widthSpinner, lengthSpinner, activity, container, categoryMap, hasTrashState));
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }
}
