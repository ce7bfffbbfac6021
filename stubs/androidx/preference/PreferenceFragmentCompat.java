// Stand-in for androidx.preference's PreferenceFragmentCompat (AAR only): a fragment showing its
// preference screen as a scrolling list of rows, rebuilt when a preference changes.
package androidx.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

public abstract class PreferenceFragmentCompat extends Fragment {

    public static final String ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private LinearLayout mList;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(requireContext());
        mPreferenceManager.mFragment = this;
        Bundle args = getArguments();
        onCreatePreferences(savedInstanceState, args != null ? args.getString(ARG_PREFERENCE_ROOT) : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows go into a vertical LinearLayout inside a ScrollView, and all of them are rebuilt on
        // each refresh, where the library shows them in a RecyclerView.
        ScrollView scroll = new ScrollView(inflater.getContext());
        mList = new LinearLayout(inflater.getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mList);
        refresh();
        return scroll;
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        mPreferenceScreen = preferenceScreen;
        refresh();
    }

    public <T extends Preference> T findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    void refresh() {
        if (mList == null) {
            return;
        }
        mList.removeAllViews();
        if (mPreferenceScreen != null) {
            addRows(mPreferenceScreen);
        }
    }

    private void addRows(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (!preference.isVisible()) {
                continue;
            }
            if (preference instanceof PreferenceCategory) {
                // A category becomes a plain TextView header here, not the library's styled
                // category row.
                TextView header = new TextView(mList.getContext());
                header.setText(preference.getTitle());
                mList.addView(header);
                addRows((PreferenceGroup) preference);
                continue;
            }
            View row = preference.createView(mList);
            mList.addView(row);
            preference.onBindViewHolder(new PreferenceViewHolder(row));
        }
    }
}
