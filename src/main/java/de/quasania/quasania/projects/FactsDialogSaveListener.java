/*
 * Save-button handler for a fabric facts dialog. It reads three text inputs and three spinner
 * selections, writes them into the FabricRow reached through the host, rebuilds that row's size
 * text and only then closes the dialog. Each spinner choice becomes a unit code by looking up the
 * spinner's displayed text in one of the diary's maps.
 */
package de.quasania.quasania.projects;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import androidx.appcompat.app.AlertDialog;

/**
 * Copies the dialog inputs into the host's FabricRow and rebuilds the size text. Any
 * exception, including a failed cast, is logged and leaves the dialog open. Fields assigned before
 * the failure keep their new values.
 */
public final class FactsDialogSaveListener implements View.OnClickListener {
  public final ProjectDiaryTouchListener host;
  public final EditText nameInput;
  public final EditText descriptionInput;
  public final EditText extraInput;
  public final AppCompatSpinner typeSpinner;
  public final AppCompatSpinner categorySpinner;
  public final AppCompatSpinner subcategorySpinner;
  public final AlertDialog dialog;

  public FactsDialogSaveListener(ProjectDiaryTouchListener host, EditText nameInput, EditText descriptionInput, EditText extraInput, AppCompatSpinner typeSpinner, AppCompatSpinner categorySpinner, AppCompatSpinner subcategorySpinner, AlertDialog dialog) {
    this.host = host;
    this.nameInput = nameInput;
    this.descriptionInput = descriptionInput;
    this.extraInput = extraInput;
    this.typeSpinner = typeSpinner;
    this.categorySpinner = categorySpinner;
    this.subcategorySpinner = subcategorySpinner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    try {
      FabricRow factsState = (FabricRow) host.owner;
      // Inputs map crosswise onto fields: name goes to weightValue, description to widthValue and
      // extra to lengthValue, so keep this pairing when changing the dialog layout.
      factsState.weightValue = nameInput.getText().toString();
      // Only the two numeric inputs pass through localizeDecimal; the name text is stored exactly
      // as typed.
      factsState.widthValue = AppUtils.getInstance().localizeDecimal(descriptionInput.getText().toString());
      factsState.lengthValue = AppUtils.getInstance().localizeDecimal(extraInput.getText().toString());
      factsState.weightUnit = (String) factsState.diary.unitLabels.get(typeSpinner.getSelectedItem().toString());
      // Category and subcategory both resolve through materialMap, into lengthUnit and widthUnit
      // respectively, while the type spinner resolves through unitLabels.
      factsState.lengthUnit = (String) factsState.diary.materialMap.get(categorySpinner.getSelectedItem().toString());
      factsState.widthUnit = (String) factsState.diary.materialMap.get(subcategorySpinner.getSelectedItem().toString());
      // Runs after all six fields are assigned so the rebuilt size text reflects the new values.
      FabricRow.buildSizeText(factsState);
      dialog.dismiss();
    } catch (Exception e) {
      AppResourceHolder.getInstance().logException(e);
    }
  }
}
