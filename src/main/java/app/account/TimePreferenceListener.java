/*
 * Opens a 24-hour time picker for the quiet time begin or end preference, preset from the
 * preference's current summary. The parsed hour and minute are kept in fields, so a failed parse
 * reuses the values from the constructor or from the last good parse. A chosen time goes to a
 * TimeSetListener, which stores it zero-padded under the matching per-user key and updates the
 * summary.
 */
package app.account;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.preference.Preference;

import de.quasania.quasania.R;
import de.quasania.quasania.projects.MultiActionDialogClickListener;

import app.log.AppResourceHolder;

/**
 * This class is the preference click listener for the quiet time preferences, showing a time picker.
 */

public final class TimePreferenceListener implements Preference.OnPreferenceClickListener {

    /**
     * Any id other than QUIET_TIME_BEGIN takes the end branch of onPreferenceClick.
     */
    private static final int QUIET_TIME_BEGIN = 0;
    private static final int QUIET_TIME_END = 1;

    public int hour;
    public int minute;
    public final int actionId;
    public final Preference preference;
    public final OnlineSettingsFragment fragment;

    /**
     * Constructor of the class.
     *
     * @param fragment The settings fragment this listener belongs to.
     * @param pref The preference for which this listener is called.
     * @param actionId The id of the action to perform on click.
     */
    public TimePreferenceListener(OnlineSettingsFragment fragment,
                                  Preference pref,
                                  int actionId) {

        // These are the preset values until a summary parses: 08:00 only for QUIET_TIME_END, and
        // 00:00 for any other id.
        this.hour = 0;
        this.minute = 0;
        switch(actionId) {
            case QUIET_TIME_END:
                this.hour = 8;
                this.minute = 0;
                break;
        }

        this.actionId = actionId;
        this.fragment = fragment;
        this.preference = pref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch(actionId) {
            case QUIET_TIME_BEGIN:
                try {
                    // An empty summary falls back to 00:00, and a summary of 22:30 gives hour 22
                    // and minute 30. A null summary, a text without a colon or non-numeric parts
                    // throw and are caught; for example, 12 sets hour to 12 and then fails on
                    // c[1], keeping the old minute.
                    String[] c = this.preference.getSummary().toString().length() > 0 ? this.preference.getSummary().toString().split(":") : "00:00".split(":");
                    hour = Integer.valueOf(c[0]);
                    minute = Integer.valueOf(c[1]);
                }
                catch (Exception e) {
                    try {
                        AppResourceHolder.getInstance().logException(e);
                    }
                    catch (Exception ex) {
                        Toast.makeText(fragment.getContext(), R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
                        AppResourceHolder.getInstance().logException(ex);
                        return false;
                    }
                }

                try {
                    final TimePickerDialog timePickerDialog = new TimePickerDialog(fragment.getActivity(), R.style.DatePickerStyle,
                            new TimeSetListener(0, this.preference), hour, minute, true);
                    timePickerDialog.setCancelable(true);
                    // Discard
                    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.discard_button), new MultiActionDialogClickListener(this, 3, this.preference));
                    timePickerDialog.show();
                }
                catch(Exception e) {
                    Toast.makeText(fragment.getContext(), R.string.fail_error_occurred, Toast.LENGTH_SHORT).show();
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            default:
                try {
                    // This is the same parse as the begin branch, with 08:00 as the empty
                    // fallback; kind 1 and discard code 4 select the end settings.
                    String[] c = this.preference.getSummary().toString().length() > 0 ? this.preference.getSummary().toString().split(":") : "08:00".split(":");
                    hour = Integer.valueOf(c[0]);
                    minute = Integer.valueOf(c[1]);
                }
                catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                final TimePickerDialog timePickerDialog = new TimePickerDialog(fragment.getActivity(), R.style.DatePickerStyle, new TimeSetListener(1, this.preference), hour, minute, true);
                timePickerDialog.setCancelable(true);
                // Discard
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.discard_button), new MultiActionDialogClickListener(this, 4, this.preference));
                timePickerDialog.show();
                break;
        }
        return false;
    }
}
