/*
 * Writes a date picked in a date dialog into a text field as "DD.MM.YYYY" and into the listener
 * that opened the dialog, so reopening starts at the last choice; mode 0 expects a
 * PickerClickListener and any other mode a DatePickerOnClickListener.
 */
package app.auth;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import app.sync.DatePickerOnClickListener;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

	public final View.OnClickListener listener;
	public final NoMultipleWhitespacesNoIllegalEditText text;
	public final int mode;

	public DateSetListener(final View.OnClickListener listener, final NoMultipleWhitespacesNoIllegalEditText text, final int mode) {
		this.mode = mode;
		this.listener = listener;
		this.text = text;
	}

	@Override
	public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {

		final View.OnClickListener listener = this.listener;
		final NoMultipleWhitespacesNoIllegalEditText text = this.text;

		switch (this.mode) {

			case 0: {

				// This cast throws a ClassCastException if mode 0 is paired with another listener
				// type.
				final PickerClickListener pcl = (PickerClickListener) listener;

				pcl.selectedYear = year;
				pcl.selectedMonth = month;
				pcl.selectedDay = day;

				final String stringDay = day < 10 ? '0' + String.valueOf(day) : String.valueOf(day);
				// The picker's month is zero-based, so month 8 becomes "09" and month 9 becomes
				// "10"; days below 10 get a leading zero the same way, e.g. 5 becomes "05".
				final String stringMonth = month < 9 ? '0' + String.valueOf(month + 1) : String.valueOf(month + 1); //+1 as January is 0

				text.setText(stringDay + "." + stringMonth + "." + year);
				break;
			}

			default: {

				final DatePickerOnClickListener dcl = (DatePickerOnClickListener) listener;

				dcl.year = year;
				dcl.month = month;
				dcl.day = day;

				final String stringDay = day < 10 ? "0" + day : String.valueOf(day);
				final String stringMonth = month < 9 ? '0' + String.valueOf(month + 1) : String.valueOf(month + 1); //+1 as January is 0

				text.setText(stringDay + "." + stringMonth + "." + year);
				break;
			}
		}
	}
}
