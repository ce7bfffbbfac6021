package de.quasania.quasania.notes;

import android.view.View;
import android.widget.TextView;

import app.log.AppResourceHolder;

/**
 * On focus loss, copies text from one field into an empty other field, if both were empty on an
 * earlier focus gain. Mode 0 copies pattern name into name and mode 1 file name into name. Other
 * modes copy name into the pattern name or file name field.
 */
public final class AutoFillFocusListener implements View.OnFocusChangeListener {

	public final int mode;
	public final NoteWithPhotosFragment owner;
	/**
	 * Stays null until a focus gain finds both fields empty, then becomes true and is never reset.
	 * After that, every focus loss may fill an empty target again.
	 */
	public Boolean autoFilled;

	public AutoFillFocusListener(NoteWithPhotosFragment owner, int mode) {
		this.mode = mode;
		this.owner = owner;
		autoFilled = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (mode) {
			case 0:
				try {
					if (hasFocus) {
						// The target is checked without trimming and the source trimmed, so
						// whitespace alone counts as content in the target.
						if (autoFilled == null && owner.nameInput.getText().toString().length() == 0 && owner.patternNameInput.getText().toString().trim().length() == 0) {
							// Remember that name and pattern name fields were empty on entering pattern name field
							autoFilled = true;
						}
					} else {
						// Fills only a still-empty name, using the trimmed source text. For
						// example, "  Dress " becomes "Dress".
						if (autoFilled != null && autoFilled && owner.nameInput.getText().toString().length() == 0 && owner.patternNameInput.getText().toString().trim().length() > 0) {
							// Autofill name field from pattern name field on leaving it
							owner.nameInput.setText(owner.patternNameInput.getText().toString().trim());
						}
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
			case 1:
				try {
					if (hasFocus) {
						if (autoFilled == null && owner.nameInput.getText().toString().length() == 0 && owner.fileNameInput.getText().toString().trim().length() == 0) {
							// Remember that name and filename fields were empty on entering filename field
							autoFilled = true;
						}
					} else {
						if (autoFilled != null && autoFilled && owner.nameInput.getText().toString().length() == 0 && owner.fileNameInput.getText().toString().trim().length() > 0) {
							// Autofill name field from filename field on leaving it
							owner.nameInput.setText(owner.fileNameInput.getText().toString().trim());
						}
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
			default:
				try {
					TextView autoFillTreated;
					// owner.mode 6 targets the pattern name field. Every other owner mode targets
					// the file name field.
					if (owner.mode == 6) {
						autoFillTreated = owner.patternNameInput;
					} else {
						autoFillTreated = owner.fileNameInput;
					}
					if (hasFocus) {
						if (autoFilled == null && autoFillTreated.getText().toString().length() == 0 && owner.nameInput.getText().toString().trim().length() == 0) {
							// Remember that target and name fields were empty on entering name field
							autoFilled = true;
						}
					} else {
						if (autoFilled != null && autoFilled && autoFillTreated.getText().toString().length() == 0 && owner.nameInput.getText().toString().trim().length() > 0) {
							// Autofill target field from name field on leaving it
							autoFillTreated.setText(owner.nameInput.getText().toString().trim());
						}
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
		}
	}

}
