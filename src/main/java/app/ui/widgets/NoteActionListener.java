package app.ui.widgets;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.bumptech.glide.Glide;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.FabricsSewingSupply;
import de.quasania.quasania.notes.HaberdasherySewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.projects.CleanUpDialogShowListener;
import de.quasania.quasania.projects.CleanUpProjectActivity;
import de.quasania.quasania.projects.CleanUpProjectSectionContainer;

/**
 * Actions on a note linked to a completed project, in the clean-up screen. Mode 1 (the scissors
 * icon) opens a dialog for the width, length and amount that are left of the note, with the units
 * of width and length; CleanUpSaveClickListener validates and stores them in the section. Mode 2
 * (the trash icon) marks the note for deletion or takes the mark back. Deleting and archiving
 * exclude each other, and a note marked for deletion keeps no new sizes.
 */
public final class NoteActionListener implements View.OnClickListener {
    public final int mode;
    public final CleanUpProjectActivity activity;
    public final CleanUpProjectSectionContainer container;
    public final AtomicBoolean markedForDeletion;
    public final ImageView deleteView;
    public final ImageView changeAmountView;
    // Mode 1 only
    public final LayoutInflater inflater;
    public final Note note;
    // Mode 2 only
    public final AtomicBoolean markedForArchive;
    public final ImageView archiveView;

    public NoteActionListener(CleanUpProjectActivity activity, LayoutInflater inflater, CleanUpProjectSectionContainer container,
                              ImageView changeAmountView, Note note, AtomicBoolean markedForDeletion, ImageView deleteView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.inflater = inflater;
        this.container = container;
        this.changeAmountView = changeAmountView;
        this.note = note;
        this.markedForDeletion = markedForDeletion;
        this.deleteView = deleteView;
        this.markedForArchive = null;
        this.archiveView = null;
    }

    public NoteActionListener(CleanUpProjectActivity activity, AtomicBoolean markedForDeletion, ImageView deleteView,
                              CleanUpProjectSectionContainer container, AtomicBoolean markedForArchive, ImageView archiveView,
                              ImageView changeAmountView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.markedForDeletion = markedForDeletion;
        this.deleteView = deleteView;
        this.container = container;
        this.markedForArchive = markedForArchive;
        this.archiveView = archiveView;
        this.changeAmountView = changeAmountView;
        this.inflater = null;
        this.note = null;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (mode == 1) {
                showAmountDialog();
            } else {
                toggleDeletion();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    private void toggleDeletion() {
        markedForDeletion.set(!markedForDeletion.get());
        if (markedForDeletion.get()) {
            Glide.with(activity).load(R.drawable.trash).into(deleteView);
            container.setDeleteNote(true);
            if (markedForArchive.get()) {
                markedForArchive.set(false);
                Glide.with(activity).load(R.drawable.archive_grayed_out).into(archiveView);
                container.setArchiveNote(false);
            }
            // The note goes away, so sizes entered for it are dropped.
            container.setNewWidth(null);
            container.setNewLength(null);
            container.setNewAmount(null);
            container.setNewLengthUnit(null);
            container.setNewWidthUnit(null);
            Glide.with(activity).load(R.drawable.facts_02_scissors_grayed_out).into(changeAmountView);
        } else {
            Glide.with(activity).load(R.drawable.trash_grayed_out).into(deleteView);
            container.setDeleteNote(false);
        }
    }

    private void showAmountDialog() {
        // Unit labels as shown, mapped to the unit keys that are stored.
        LinkedHashMap categoryMap = AppUtils.getUnitMap(activity, false);
        String[] unitLabels = (String[]) categoryMap.keySet().toArray(new String[0]);

        LinearLayout layout = AppUtils.createPaddedLayout(activity);
        EditText widthField = numberField(valueOf(container.getWidth(), "width"));
        AppCompatSpinner widthUnitSpinner = unitSpinner(unitLabels, categoryMap, valueOf(container.getWidthUnit(), "width_unit"));
        EditText lengthField = numberField(valueOf(container.getLength(), "length"));
        AppCompatSpinner lengthUnitSpinner = unitSpinner(unitLabels, categoryMap, valueOf(container.getLengthUnit(), "length_unit"));
        EditText amountField = numberField(valueOf(container.getAmount(), "amount"));
        layout.addView(row(widthField, widthUnitSpinner));
        layout.addView(row(lengthField, lengthUnitSpinner));
        layout.addView(amountField);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(note != null ? note.getName() : container.getTitle());
        builder.setView(layout);
        // The show listener replaces the positive button's handler, so the dialog stays open
        // until every value is a number.
        builder.setPositiveButton(R.string.ok_button, null);
        builder.setNegativeButton(R.string.cancel_button, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new CleanUpDialogShowListener(widthField, lengthField, amountField, changeAmountView, deleteView, dialog,
                lengthUnitSpinner, widthUnitSpinner, activity, container, categoryMap, markedForDeletion));
        dialog.show();
    }

    /**
     * A value already entered in this screen, or else the note's stored field.
     */
    private String valueOf(String entered, String field) {
        if (entered != null) {
            return entered;
        }
        if (note instanceof FabricsSewingSupply) {
            return ((FabricsSewingSupply) note).getFormattedField(field);
        }
        if (note instanceof HaberdasherySewingSupply) {
            return ((HaberdasherySewingSupply) note).getFieldValue(field);
        }
        return null;
    }

    private EditText numberField(String value) {
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setText(value == null ? "" : value);
        return field;
    }

    private AppCompatSpinner unitSpinner(String[] unitLabels, LinkedHashMap categoryMap, String unitKey) {
        AppCompatSpinner spinner = new AppCompatSpinner(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, unitLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        String label = unitKey == null ? null : AppUtils.getKeyForValue(categoryMap, unitKey);
        if (label != null && AppUtils.getSpinnerPosition(spinner, label) >= 0) {
            spinner.setSelection(AppUtils.getSpinnerPosition(spinner, label));
        }
        return spinner;
    }

    private LinearLayout row(EditText field, AppCompatSpinner unit) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(field, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(unit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
