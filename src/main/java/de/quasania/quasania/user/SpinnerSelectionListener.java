/*
 * Keeps a set of contact-type spinners on the user form from sharing a type. When one spinner
 * picks a new type, its answer field is cleared and set up for that type, and the fragment's
 * unused types and value map are updated. Each other spinner's list drops the new type and gets
 * the released one, and it stays on the item it showed.
 */
package de.quasania.quasania.user;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.log.AppResourceHolder;

import java.util.Iterator;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final TextView label;
    public final UserProfileFragment form;
    public final AppCompatSpinner spinner;
    public final EditText answerField;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Compares against the type the fragment recorded for this spinner; choosing the same
            // item again changes nothing, so a reselection by the loop below does not cascade.
            String newSelection = this.spinner.getItemAtPosition(position).toString();
            String oldSelection = this.form.contactTypeBySpinner.get(this.spinner);
            if (!newSelection.equals(oldSelection)) {
                this.answerField.setText("");
                this.form.setupSocialField(newSelection, this.label, this.answerField);
                // With A replaced by B: B leaves the unused set and gets a null value slot, and A
                // returns to unused while its value entry is dropped.
                this.form.unusedContactTypes.remove(newSelection);
                this.form.contactValuesByType.put(newSelection, null);
                this.form.unusedContactTypes.add(oldSelection);
                this.form.contactValuesByType.remove(oldSelection);
                this.form.contactTypeBySpinner.put(this.spinner, newSelection);
                // Offer the released type to the other spinners and take the new one away
                Iterator<AppCompatSpinner> it = this.form.contactTypeBySpinner.keySet().iterator();
                while (it.hasNext()) {
                    AppCompatSpinner otherSpinner = it.next();
                    if (otherSpinner != this.spinner) {
                        // Read before the list changes, since removing and adding items can shift
                        // positions.
                        String otherSpinnerSelection = otherSpinner.getSelectedItem().toString();
                        ((ArrayAdapter) otherSpinner.getAdapter()).remove(newSelection);
                        ((ArrayAdapter) otherSpinner.getAdapter()).add(oldSelection);
                        ((ArrayAdapter) otherSpinner.getAdapter()).notifyDataSetChanged();
                        // Puts each other spinner back on the item it showed before, at that
                        // item's new position.
                        otherSpinner.setSelection(((ArrayAdapter) otherSpinner.getAdapter()).getPosition(otherSpinnerSelection));
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    public SpinnerSelectionListener(UserProfileFragment form, AppCompatSpinner spinner, EditText answerField, TextView label) {
        this.form = form;
        this.spinner = spinner;
        this.answerField = answerField;
        this.label = label;
    }
}
