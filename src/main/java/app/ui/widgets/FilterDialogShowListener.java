/*
 * Attaches the filter dialog's button handlers once the dialog is shown, because AlertDialog only
 * creates its buttons at that point. The positive button gets a SectionDialogListener built from
 * the same checkboxes, input field, range bar, dialog and activity this listener holds. The
 * negative button gets a DialogDismissClickListener for the dialog with code 16. Setting handlers
 * on the button views replaces the dialog's own button handling rather than adding to it.
 */
package app.ui.widgets;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import de.quasania.quasania.marketfinder.MarketFinderActivity;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogDismissClickListener;

public final class FilterDialogShowListener implements DialogInterface.OnShowListener {
	// region attributes
	public final MarketFinderActivity parentRef;
	public final AlertDialog dialog;
	public final CheckBox filterA;
	public final CheckBox filterB;
	public final EditText inputField;
	public final CheckBox filterC;
	public final SeekBar rangeBar;
	// endregion

	// region constructor
	public FilterDialogShowListener(final CheckBox filterA, final CheckBox filterB, final CheckBox filterC,
	                                final EditText inputField, final SeekBar rangeBar, final AlertDialog dialog,
	                                final MarketFinderActivity parentRef) {
		super();

		// The constructor takes filterA, filterB, filterC, inputField, rangeBar, dialog, parentRef
		// in that order, which differs from the field order, so callers must follow the parameter
		// list.
		this.parentRef = parentRef;
		this.dialog = dialog;
		this.filterA = filterA;
		this.filterB = filterB;
		this.inputField = inputField;
		this.filterC = filterC;
		this.rangeBar = rangeBar;
	}
	// endregion

	// region @Override DialogInterface.OnShowListener
	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		// -1 is the positive button, -2 the negative one
		dialog.getButton(-1).setOnClickListener(new SectionDialogListener(filterA, filterB,
		                                                          filterC, inputField,
		                                                          rangeBar, dialog,
		                                                          parentRef));
		dialog.getButton(-2).setOnClickListener(new DialogDismissClickListener(dialog,
		                                                               16));
	}
	// endregion
}
