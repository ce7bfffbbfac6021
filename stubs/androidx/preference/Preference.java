// Stand-in for androidx.preference's Preference (AAR only): one entry of a settings screen with a
// key, title and summary, shown as a row; a tap goes to its click listener, a new value through
// its change listener.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference {

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context mContext;
    private final String mKey;
    private CharSequence mTitle;
    private CharSequence mSummary;
    private boolean mVisible = true;
    private final int mLayoutResId;
    final Object mDefaultValue;
    PreferenceManager mPreferenceManager;
    PreferenceGroup mParent;
    private OnPreferenceClickListener mOnClickListener;
    private OnPreferenceChangeListener mOnChangeListener;

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        mKey = attrs == null ? null : attrs.getAttributeValue(ANDROID_NS, "key");
        mTitle = text(context, attrs, "title");
        mSummary = text(context, attrs, "summary");
        mLayoutResId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "layout", 0);
        // Kept as raw attribute text; the library takes a typed value from onGetDefaultValue.
        mDefaultValue = attrs == null ? null : attrs.getAttributeValue(ANDROID_NS, "defaultValue");
        if (attrs != null) {
            mVisible = attrs.getAttributeBooleanValue(ANDROID_NS, "visible", true);
        }
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    static CharSequence text(Context context, AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        int res = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        return res != 0 ? context.getText(res) : attrs.getAttributeValue(ANDROID_NS, name);
    }

    public Context getContext() {
        return mContext;
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        notifyChanged();
    }

    public void setTitle(int titleResId) {
        setTitle(mContext.getText(titleResId));
    }

    public CharSequence getSummary() {
        return mSummary;
    }

    public void setSummary(CharSequence summary) {
        mSummary = summary;
        notifyChanged();
    }

    public void setSummary(int summaryResId) {
        setSummary(mContext.getText(summaryResId));
    }

    public final void setVisible(boolean visible) {
        mVisible = visible;
        notifyHierarchyChanged();
    }

    public final boolean isVisible() {
        return mVisible;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        mOnChangeListener = listener;
    }

    public boolean callChangeListener(Object newValue) {
        return mOnChangeListener == null || mOnChangeListener.onPreferenceChange(this, newValue);
    }

    /** Takes the manager and sets the stored or default value. */
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
        onSetInitialValue(mDefaultValue);
    }

    void onSetInitialValue(Object defaultValue) {
    }

    protected void notifyChanged() {
        // Asks the fragment to refresh; the library instead has its adapter rebind only this row.
        if (mPreferenceManager != null && mPreferenceManager.mFragment != null) {
            mPreferenceManager.mFragment.refresh();
        }
    }

    void notifyHierarchyChanged() {
        notifyChanged();
    }

    /** A tap on the row: the click listener first, else the preference's own click. */
    void performClick() {
        // Reversed from the library, which always calls onClick first and then the listener, and
        // skips both for a disabled preference; here a listener returning true stops a checkbox or
        // list from changing.
        if (mOnClickListener != null && mOnClickListener.onPreferenceClick(this)) {
            return;
        }
        onClick();
    }

    protected void onClick() {
    }

    View createView(ViewGroup parent) {
        if (mLayoutResId != 0) {
            return LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setId(android.R.id.title);
        TextView summary = new TextView(mContext);
        summary.setId(android.R.id.summary);
        row.addView(title);
        row.addView(summary);
        return row;
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        // An empty title stays visible here; the library hides the title view then.
        View title = holder.findViewById(android.R.id.title);
        if (title instanceof TextView) {
            ((TextView) title).setText(mTitle);
        }
        View summary = holder.findViewById(android.R.id.summary);
        if (summary instanceof TextView) {
            ((TextView) summary).setText(mSummary);
            summary.setVisibility(mSummary == null || mSummary.length() == 0 ? View.GONE : View.VISIBLE);
        }
        holder.itemView.setOnClickListener(v -> performClick());
    }

    boolean persistString(String value) {
        if (mPreferenceManager == null || mKey == null) {
            return false;
        }
        // Writes even when the stored value is equal; the library returns early in that case.
        mPreferenceManager.edit().putString(mKey, value);
        mPreferenceManager.commit();
        return true;
    }

    boolean persistBoolean(boolean value) {
        if (mPreferenceManager == null || mKey == null) {
            return false;
        }
        mPreferenceManager.edit().putBoolean(mKey, value);
        mPreferenceManager.commit();
        return true;
    }
}
