/*
 * Acts as a master switch for two filter checkboxes and the fields they control. Checking it
 * enables both boxes. It also enables the input field only if the secondary box is checked and the
 * range bar only if the primary box is checked. Unchecking disables all four views but leaves the
 * boxes' checked states alone, so checking again restores the earlier arrangement.
 */
package app.ui.widgets;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

public final class ToggleGroupListener implements CompoundButton.OnCheckedChangeListener {
	// region attributes
	public final CheckBox primaryCheckBox;
	public final CheckBox secondaryCheckBox;
	public final EditText inputField;
	public final SeekBar rangeBar;
	// endregion

	// region constructor
	public ToggleGroupListener(final CheckBox primaryCheckBox, final CheckBox secondaryCheckBox,
	                           final EditText inputField, final SeekBar rangeBar) {
		super();

		this.primaryCheckBox = primaryCheckBox;
		this.secondaryCheckBox = secondaryCheckBox;
		this.inputField = inputField;
		this.rangeBar = rangeBar;
	}
	// endregion

	// region @Override CompoundButton.OnCheckedChangeListener
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			primaryCheckBox.setEnabled(true);
			secondaryCheckBox.setEnabled(true);

			// The pairing is fixed: the secondary box controls the input field and the primary box
			// controls the range bar.
			if (secondaryCheckBox.isChecked()) {
				inputField.setEnabled(true);
			}
			if (primaryCheckBox.isChecked()) {
				rangeBar.setEnabled(true);
			}
		} else {
			primaryCheckBox.setEnabled(false);
			secondaryCheckBox.setEnabled(false);
			inputField.setEnabled(false);
			rangeBar.setEnabled(false);
		}
	}
	// endregion
}
