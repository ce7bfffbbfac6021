// Stand-in for androidx.preference's PreferenceManager (AAR only): the shared preferences that a
// settings screen's preferences read and write.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private final Context mContext;
    private SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor mEditor;
    public boolean mNoCommit;
    PreferenceFragmentCompat mFragment;

    public PreferenceManager(Context context) {
        mContext = context;
    }

    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * The library makes a new editor per call unless mNoCommit is set; here one editor lasts until
     * commit.
     */
    SharedPreferences.Editor edit() {
        if (mEditor == null) {
            mEditor = getSharedPreferences().edit();
        }
        return mEditor;
    }

    void commit() {
        if (!mNoCommit && mEditor != null) {
            mEditor.apply();
            mEditor = null;
        }
    }
}
