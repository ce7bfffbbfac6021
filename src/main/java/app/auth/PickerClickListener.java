/*
 * Opens a picker for a text field when it is clicked: mode 0, set by the LoginActivity
 * constructor, shows a date dialog starting at the last chosen date, and mode 1, set by the
 * EditStoreActivity constructor, shows a 24-hour time dialog starting at the time in the field.
 * DateSetListener writes the chosen date back into the selected fields, so the date dialog reopens
 * at the previous choice.
 */
package app.auth;

import app.log.AppResourceHolder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.storefinder.EditStoreActivity;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.account.TimeSetListener;
import app.dialog.DialogActionListener;
import app.dialog.MultiDialogShowListener;
import app.sync.ClearTextClickListener;
import androidx.appcompat.app.AppCompatActivity;

public final class PickerClickListener implements View.OnClickListener {

	public final AppCompatActivity activity;
	/**
	 * Date the dialog opens at; both constructors start at 1990-01-01, with month 0 for January,
	 * and DateSetListener overwrites these after a pick.
	 */
	public Integer selectedYear;
	public Integer selectedMonth;
	public Integer selectedDay;
	public final NoMultipleWhitespacesNoIllegalEditText text;
	public final int mode;

	public PickerClickListener(final EditStoreActivity activity, final NoMultipleWhitespacesNoIllegalEditText text) {

		this.mode = 1;

		this.activity = activity;
		this.text = text;

		selectedYear = 1990;
		selectedMonth = 0;
		selectedDay = 1;
	}

	public PickerClickListener(final LoginActivity activity, final NoMultipleWhitespacesNoIllegalEditText text) {

		this.mode = 0;

		this.activity = activity;
		this.text = text;

		selectedYear = 1990;
		selectedMonth = 0;
		selectedDay = 1;
	}

	@Override
	public final void onClick(final View view) {

		final NoMultipleWhitespacesNoIllegalEditText text = this.text;
		final TimePickerDialog timePickerDialog;
		final DatePickerDialog datePickerDialog;

		switch (this.mode) {

			// The default branch serves mode 0; it casts to LoginActivity, so any mode other than
			// 1 needs that activity.
			default: {

				final LoginActivity activity = (LoginActivity) this.activity;

				datePickerDialog = new DatePickerDialog(activity, R.style.DatePickerStyle, new DateSetListener(this, text, 0), this.selectedYear, this.selectedMonth, this.selectedDay);

				try {
					datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.datepicker_dialog_help_choose_year), new DialogActionListener(1));
					datePickerDialog.setOnShowListener(new MultiDialogShowListener(this, 2, datePickerDialog));

				} catch (final Exception exception) {
					AppResourceHolder.getInstance().logException(exception);
				}

				// The dialog cannot be closed with the back key or by tapping outside it.
				datePickerDialog.setCancelable(false);
				datePickerDialog.show();
				break;
			}

			case 1: {

				final EditStoreActivity activity = (EditStoreActivity) this.activity;

				int hours = 12;
				int minutes = 0;

				try {

					final String[] details;

					// The typed "HH:MM" text is read, else the hint; e.g. "08:30" opens at 8 and
					// 30. Parsing stops at the first failure, so "8" alone keeps hours 8 with
					// minutes 0, and unreadable text keeps 12:00.
					if (text.getText().toString().length() > 0) {
						details = text.getText().toString().split(":");
					}
					else {
						details = text.getHint().toString().split(":");
					}

					hours = Integer.valueOf(details[0]);
					minutes = Integer.valueOf(details[1]);

				} catch (final Exception exception) {
					AppResourceHolder.getInstance().logException(exception);
				}

				timePickerDialog = new TimePickerDialog(activity, R.style.DatePickerStyle, new TimeSetListener(2, text), hours, minutes, true);
				timePickerDialog.setCancelable(true);
				timePickerDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.discard_button), new ClearTextClickListener(text, 1));
				timePickerDialog.show();
				break;
			}
		}
	}
}
