/*
 * Drives the save button and the add-item button of a purchase list note screen. Mode 0 appends an
 * item row. Every other mode toggles between viewing and editing, using the fragment's isNewNote
 * flag as the edit state. Saving reads the name and every item row and rejects an empty name or
 * one for which SyncManager.findNote returns a note. It then builds a PurchaseListNote under the
 * fragment's noteIdentifier, hands it to SyncManager and returns the screen to view mode.
 */
package de.quasania.quasania.notes;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;

import java.util.ArrayList;
import androidx.appcompat.app.AlertDialog;

public final class PurchaseListSaveListener implements View.OnClickListener {
    public final int mode;
    public final PurchaseListNoteFragment owner;
    @Override
    public final void onClick(View v) {

        switch (this.mode) {
            default -> {
                // When not editing, the tap enters edit mode and disables swiping. Swiping is
                // enabled again only after a successful save.
                if(!this.owner.isNewNote){
                    this.owner.isNewNote = true;

                    if (this.owner.swipeLocker != null) {
                        this.owner.swipeLocker.setSwipeEnabled(false);
                    }

                    this.owner.updateEditMode();
                }
                else{
                    boolean success = false;
                    try {
                        String name = this.owner.nameInput.getText().toString().trim();

                        // An empty or all-space name stops the save with a toast and puts focus on
                        // the name field, leaving edit mode on.
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(this.owner.getActivity(), R.string.note_error_not_a_name, Toast.LENGTH_LONG).show();
                            this.owner.nameInput.requestFocus();
                        } else {

                            // A null identifier, or one whose length is not 16, is replaced by a
                            // new random 16-character one before the name check. The lookup and
                            // the saved note therefore use the same id.
                            if (this.owner.noteIdentifier == null || this.owner.noteIdentifier.length() != 16) {
                                this.owner.noteIdentifier = AppUtils.getInstance().randomString(16, false);
                            }

                            Note existingNote = SyncManager.getInstance().findNote(name, 3, this.owner.noteIdentifier);
                            if (existingNote == null) {

                                ArrayList<PurchaseListItem> items = new ArrayList<>();

                                // Each row is read and its cleaned values are written back into
                                // its fields, so the form shows what is saved.
                                for (TableRow row : this.owner.itemRows) {
                                    try {
                                        String itemName = ((EditText) row.findViewById(R.id.purchase_list_add_item_item_name)).getText().toString().trim();
                                        ((EditText) row.findViewById(R.id.purchase_list_add_item_item_name)).setText(itemName);
                                        AppCompatSpinner unitSpinner = row.findViewById(R.id.purchase_list_add_item_unit);
                                        String unitStr = unitSpinner.getSelectedItem().toString();
                                        String properties = ((EditText) row.findViewById(R.id.purchase_list_add_item_item_properties)).getText().toString().trim();
                                        ((EditText) row.findViewById(R.id.purchase_list_add_item_item_properties)).setText(properties);
                                        EditText amountEdit = row.findViewById(R.id.purchase_list_add_item_amount);
                                        String amount = AppUtils.getInstance().localizeDecimal(amountEdit.getText().toString().trim());
                                        amountEdit.setText(amount);
                                        // The spinner shows a label, and unitMap turns it into the
                                        // stored unit key. A label missing from the map gives
                                        // null, which throws at equals and drops only that row.
                                        String unit = this.owner.unitMap.get(unitStr);
                                        // For pieces the amount is cut to a whole number: "2,7"
                                        // becomes "2.7", parses to 2.7, and intValue gives 2.
                                        if (unit.equals("pieces") && amount.length() > 0) {
                                            amount = String.valueOf(Double.valueOf(amount.replace(",", ".")).intValue());
                                            amountEdit.setText(amount);
                                        }
                                        // Rows whose amount, name and properties are all empty are
                                        // skipped, and an empty amount is stored as null.
                                        if (amount.length() > 0 || itemName.length() > 0 || properties.length() > 0) {
                                            PurchaseListItem item = new PurchaseListItem(amount.length() == 0 ? null : Double.valueOf(amount.replace(",", ".")), unit, itemName, properties);
                                            items.add(item);
                                        }
                                    } catch (Exception e) {
                                        // A failing row is logged and left out, while the
                                        // remaining rows are still saved.
                                        AppResourceHolder.getInstance().logException(e);
                                    }
                                }

                                PurchaseListNote purchaseListNote = new PurchaseListNote(this.owner.noteIdentifier, name, items);

                                // Text is set only when it has non-space content, and it is then
                                // stored untrimmed.
                                if (this.owner.noteTextField.getText().toString().trim().length() > 0) {
                                    purchaseListNote.setText(this.owner.noteTextField.getText().toString());
                                }

                                this.owner.note = purchaseListNote;

                                SyncManager.getInstance().saveNote(this.owner.note, false, false);

                                this.owner.updateLatestUpdate();

                                success = true;

                            } else {
                                // On a name clash the dialog text uses the archived wording when
                                // the matching note is archived. success stays false.
                                AlertDialog.Builder d2 = new AlertDialog.Builder(this.owner.getContext());
                                d2.setTitle(R.string.note_same_name_warning_title);
                                d2.setMessage(existingNote.isArchived() ? R.string.note_same_name_warning_message_archived : R.string.note_same_name_warning_message);
                                d2.setCancelable(false);
                                d2.setPositiveButton(R.string.ok_button, new NoteDialogClickListener(this.owner, 2));
                                d2.show();
                            }
                        }
                    } catch (Exception e) {
                        // a failed save leaves the list in edit mode
                        AppResourceHolder.getInstance().logException(e);
                    }

                    // Only a completed save leaves edit mode: it clears isNewNote, re-enables
                    // swiping, hides the keyboard and refreshes the views.
                    if (success) {

                        this.owner.isNewNote = false;

                        if (this.owner.swipeLocker != null) {
                            this.owner.swipeLocker.setSwipeEnabled(true);
                        }

                        AppUtils.getInstance().hideKeyboard(this.owner.getActivity(), this.owner.getActivity().getCurrentFocus());
                        this.owner.updateEditMode();
                    }
                }
            }

            case 0 -> this.owner.addItemRow(null);
        }
    }

    public PurchaseListSaveListener(PurchaseListNoteFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
