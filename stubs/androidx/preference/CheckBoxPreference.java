// Stand-in for androidx.preference's CheckBoxPreference (AAR only): an on/off setting kept in the
// shared preferences; a tap offers the new state to the change listener first.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class CheckBoxPreference extends Preference {

    private boolean mChecked;

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        mChecked = checked;
        // Writes even unchanged values; the library skips them once set.
        persistBoolean(checked);
        if (changed) {
            notifyChanged();
        }
    }

    @Override
    void onSetInitialValue(Object defaultValue) {
        boolean def = defaultValue != null && Boolean.parseBoolean(defaultValue.toString());
        // Without a key this reads an empty key; the library returns the default for an unkeyed
        // preference.
        mChecked = mPreferenceManager.getSharedPreferences().getBoolean(getKey() == null ? "" : getKey(), def);
    }

    @Override
    protected void onClick() {
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    View createView(android.view.ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.addView(super.createView(row), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        CheckBox box = new CheckBox(getContext());
        box.setId(android.R.id.checkbox);
        box.setClickable(false);
        row.addView(box);
        return row;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View box = holder.findViewById(android.R.id.checkbox);
        if (box instanceof CheckBox) {
            ((CheckBox) box).setChecked(mChecked);
        }
    }
}
