/*
 * Opens a date picker dialog for a text field when that field is clicked, seeding the dialog from
 * the field's text, the current date or a fixed fallback. The first click parses the text and
 * stores day, month and year in fields. Later clicks reuse those fields while opening stays true,
 * and the DateSetListener receives this object together with the field. Constructor flags decide
 * whether past or future days are blocked, whether a year-help button is added, and whether the
 * negative button discards or goes back.
 */
package app.sync;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import app.auth.DateSetListener;
import app.dialog.DialogActionListener;
import app.dialog.MultiDialogShowListener;
import app.log.AppResourceHolder;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.util.Calendar;

public final class DatePickerOnClickListener implements View.OnClickListener {
    public final NoMultipleWhitespacesNoIllegalEditText text;
    public final boolean useCurrentDate;
    public final Integer initialDay;
    public final Integer initialMonth;
    public final Integer initialYear;
    public final Context context;
    public final boolean limitMinDate;
    public final boolean limitMaxDate;
    public final boolean hideYearPicker;
    public final boolean useBackButton;
    /**
     * Day, zero-based month and year handed to DatePickerDialog; they are set on the first click
     * and kept across later clicks.
     */
    public int day;
    public int month;
    public int year;
    /**
     * Guards the one-time seeding in onClick; nothing in this class resets it.
     */
    public boolean opening;
    public final AppUtils appUtils;

    public DatePickerOnClickListener(final AppUtils appUtils, final NoMultipleWhitespacesNoIllegalEditText editText, final boolean useCurrentDate,
                              final Context context, final boolean limitMinDate, final boolean limitMaxDate,
                              final boolean hideYearPicker, final boolean useBackButton) {
        this.appUtils = appUtils;
        text = editText;
        this.useCurrentDate = useCurrentDate;
        initialDay = null;
        initialMonth = null;
        initialYear = null;
        this.context = context;
        this.limitMinDate = limitMinDate;
        this.limitMaxDate = limitMaxDate;
        this.hideYearPicker = hideYearPicker;
        this.useBackButton = useBackButton;
        opening = false;
    }

    @Override
    public final void onClick(final View paramView) {
        try {
            // the initial date is only taken from the text on the first click
            if (!opening) {
                opening = true;
                // Indexes 0, 1 and 2 of the parsed array become day, month and year; a null array
                // selects the fallbacks instead.
                final Integer[] components = AppUtils.parseVersion(appUtils, text.getText().toString());
                // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR. Without parsed text
                // and with useCurrentDate off, the initial fields are always null because the
                // constructor sets them so. That gives day 1, month 0 and year 1990, which the
                // dialog shows as 1 January 1990.
                day = ((components != null) ? components[0] : ((useCurrentDate) ? Calendar.getInstance().get(5)
                        : ((initialDay == null) ? 1 : initialDay)));
                month = ((components != null) ? components[1] : ((useCurrentDate) ? Calendar.getInstance().get(2)
                        : ((initialMonth == null) ? 0 : initialMonth)));
                year = ((components != null) ? components[2] : ((useCurrentDate) ? Calendar.getInstance().get(1)
                        : ((initialYear == null) ? 1990 : initialYear)));
            }
            final DatePickerDialog pickerDialog = new DatePickerDialog(context, R.style.DatePickerStyle, new DateSetListener(this, text,
                    1), year, month, day);
            // The limits sit 10 seconds before or after the current moment, so today stays
            // selectable while earlier or later days are blocked.
            if (limitMinDate) {
                pickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10 * 1000);
            }
            if (limitMaxDate) {
                pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 10 * 1000);
            }
            if (!hideYearPicker) {
                try {
                    // -3 is the neutral button. Each button setup has its own try, so a failure
                    // there still lets the dialog open.
                    pickerDialog.setButton(-3, context.getString(R.string.datepicker_dialog_help_choose_year), new DialogActionListener(4));
                    pickerDialog.setOnShowListener(new MultiDialogShowListener(pickerDialog, 3, context));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            if (!useBackButton) {
                try {
                    // -2 is the negative button; the Discard variant empties the field through
                    // ClearTextClickListener.
                    pickerDialog.setButton(-2, context.getString(R.string.discard_button), new ClearTextClickListener(text, 0));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            } else {
                try {
                    pickerDialog.setButton(-2, context.getString(R.string.back_button), new DialogActionListener(5));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            // Because the dialog is not cancelable, the back key and outside touches do not close
            // it; it is closed through its buttons.
            pickerDialog.setCancelable(false);
            pickerDialog.show();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
