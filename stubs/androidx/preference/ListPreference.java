// Stand-in for androidx.preference's ListPreference (AAR only): a setting picked from a list of
// entries in a dialog and kept in the shared preferences as the entry's value.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends Preference {

    private final CharSequence[] mEntries;
    private final CharSequence[] mEntryValues;
    private String mValue;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        int entries = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
        int values = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
        mEntries = entries != 0 ? context.getResources().getTextArray(entries) : new CharSequence[0];
        mEntryValues = values != 0 ? context.getResources().getTextArray(values) : new CharSequence[0];
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        boolean changed = value == null ? mValue != null : !value.equals(mValue);
        mValue = value;
        // Writes even an unchanged value; the library skips it once set.
        persistString(value);
        if (changed) {
            notifyChanged();
        }
    }

    @Override
    void onSetInitialValue(Object defaultValue) {
        mValue = mPreferenceManager.getSharedPreferences().getString(getKey() == null ? "" : getKey(),
                defaultValue == null ? null : defaultValue.toString());
    }

    @Override
    protected void onClick() {
        int checked = -1;
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(mValue)) {
                checked = i;
            }
        }
        // A plain AlertDialog, so it is not re-created with the activity; the library shows a
        // dialog fragment through the preference screen.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(mEntries, checked, (dialog, which) -> {
                    String value = mEntryValues[which].toString();
                    if (callChangeListener(value)) {
                        setValue(value);
                    }
                    dialog.dismiss();
                })
                .show();
    }
}
