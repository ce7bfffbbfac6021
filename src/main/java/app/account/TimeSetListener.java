package app.account;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.preference.Preference;

import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.sync.SyncManager;

/**
 * This class represents the change listener for the time picker shown for
 * selecting the quiet time of the app.
 */

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    /**
     * kind 0 stores the quiet time begin and kind 1 the end, both with a Preference target. Any
     * other kind needs a NoMultipleWhitespacesNoIllegalEditText target. A mismatched target throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    /**
     * Constructor of this class.
     *
     * @param kind The kind of set time listener.
     * @param target The corresponding preference or text input.
     */
    public TimeSetListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onTimeSet(final TimePicker timePicker, int hourOfDay,
                          int minute) {

        switch (kind) {
            case 0:
                Preference quietTimePreference = (Preference) target;
                // Gives zero-padded "HH:mm". For example, 7 and 5 give "07:05", and 23 and 45 give
                // "23:45". TimePreferenceListener splits this string on ":" to restore the picker.
                String value = ((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay + "") + ":" + ((minute < 10) ? "0" + minute : minute + "");
                SyncManager.getInstance().putPrefForUser(value, "notificationQuietTimeBegin");
                // The same string is passed to w of the preference.
                quietTimePreference.setSummary(value);
                break;
            case 1:
                Preference quietTimePreference2 = (Preference) target;
                String value2 = ((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay + "") + ":" + ((minute < 10) ? "0" + minute : minute + "");
                SyncManager.getInstance().putPrefForUser(value2, "notificationQuietTimeEnd");
                quietTimePreference2.setSummary(value2);
                break;
            default:
                ((NoMultipleWhitespacesNoIllegalEditText)target).setText(((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay + "") + ":" + ((minute < 10) ? "0" + minute : minute + ""));
        }
    }
}
