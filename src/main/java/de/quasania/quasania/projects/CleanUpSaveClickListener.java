/*
 * Validates and stores the three numeric inputs of the clean-up section dialog when its positive
 * button is clicked. Each field is trimmed, passed through AppUtils.localizeDecimal and written
 * back. If the field is non-empty, it is test-parsed as a Double with commas turned into dots. The
 * first field that fails gets focus and a toast, and the dialog stays open. When all fields pass,
 * the texts and the unit values looked up from the spinners are stored on the section container.
 * The photos icon is then switched, any set trash state is cleared and the dialog is dismissed.
 */
package de.quasania.quasania.projects;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.bumptech.glide.Glide;

import app.sync.AppUtils;
import de.quasania.quasania.R;
import androidx.appcompat.app.AlertDialog;
import app.log.AppResourceHolder;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanUpSaveClickListener implements View.OnClickListener {
    public final CleanUpProjectActivity activity;
    public final EditText thirdField;
    public final EditText secondField;
    public final EditText firstField;
    public final AlertDialog dialog;
    public final CleanUpProjectSectionContainer container;
    public final LinkedHashMap categoryMap;
    public final AtomicBoolean hasTrashState;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final AppCompatSpinner firstSpinner;
    public final AppCompatSpinner secondSpinner;


    public CleanUpSaveClickListener(EditText nameField, EditText amountField, EditText noteField, ImageView hasPhotosView, ImageView obsoleteView,
                                    AlertDialog dialog, AppCompatSpinner widthSpinner, AppCompatSpinner lengthSpinner, CleanUpProjectActivity activity,
                                    CleanUpProjectSectionContainer container, LinkedHashMap categoryMap, AtomicBoolean hasTrashState) {
        this.activity = activity;
        this.firstField = nameField;
        this.secondField = amountField;
        this.thirdField = noteField;
        this.container = container;
        this.categoryMap = categoryMap;
        this.firstSpinner = widthSpinner;
        this.secondSpinner = lengthSpinner;
        this.firstIcon = hasPhotosView;
        this.hasTrashState = hasTrashState;
        this.secondIcon = obsoleteView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EditText nameField = this.firstField;
        EditText amountField = this.secondField;
        EditText noteField = this.thirdField;
        CleanUpProjectSectionContainer container = this.container;
        LinkedHashMap categoryMap = this.categoryMap;
        AppCompatSpinner widthSpinner = this.firstSpinner;
        AppCompatSpinner lengthSpinner = this.secondSpinner;
        ImageView hasPhotosView = this.firstIcon;
        AtomicBoolean hasTrashState = this.hasTrashState;
        ImageView obsoleteView = this.secondIcon;
        AlertDialog dialog = this.dialog;
        int reqCodeEditProjectSection = CleanUpProjectActivity.DEFAULT_RESULT_CODE;
        CleanUpProjectActivity activity = this.activity;

        try {
            EditText[] inputFields = {nameField, amountField, noteField};

            // Fields are checked in the order name, amount, note, and checking stops at the first
            // invalid one. Fields before it have already been rewritten with their localized text.
            // Empty fields pass and are later stored as empty strings.
            for (EditText editText : inputFields) {
                EditText inputField = editText;

                String localizedRepresentation = AppUtils.getInstance().localizeDecimal(inputField.getText().toString().trim());
                inputField.setText(localizedRepresentation);

                // if not empty...
                if (!TextUtils.isEmpty(inputField.getText().toString())) {

                    try {
                        // Only whether the text parses matters; the parsed number is discarded.
                        // For example, "2,5" is tried as "2.5" and passes, while "2a" throws,
                        // focuses that field and returns before anything is stored.
                        Double.valueOf(inputField.getText().toString().replace(",", "."));
                    } catch (Exception ex) {
                        inputField.requestFocus();
                        Toast.makeText(activity, R.string.note_error_not_a_value, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            // The localized text is stored, not a parsed number. nameField feeds the width,
            // amountField the length and noteField the amount.
            container.setNewWidth(nameField.getText().toString());
            container.setNewLength(amountField.getText().toString());
            container.setNewAmount(noteField.getText().toString());

            // categoryMap turns a spinner's visible label into the stored unit value, and a label
            // missing from the map yields null. If a spinner has no selection, getSelectedItem
            // returns null and the resulting exception is logged. The dialog then stays open, with
            // the three values above already set.
            container.setNewLengthUnit((String) categoryMap.get(widthSpinner.getSelectedItem().toString()));
            container.setNewWidthUnit((String) categoryMap.get(lengthSpinner.getSelectedItem().toString()));

            Glide.with(activity).load(R.drawable.facts_02_scissors).into(hasPhotosView);

            // Saving new values undoes a set trash state: the shared flag is reset, the trash icon
            // is greyed out and setDeleteNote(false) is called.
            if (hasTrashState.get()) {
                hasTrashState.set(false);
                Glide.with(activity).load(R.drawable.trash_grayed_out).into(obsoleteView);
                container.setDeleteNote(false);
            }

            // Dismissal happens only on the success path. Any exception above is logged and leaves
            // the dialog showing.
            dialog.dismiss();
        } catch (Exception ex2) {
            AppResourceHolder.getInstance().logException(ex2);
        }
    }

}
