// Stand-in for androidx.preference's PreferenceScreen (AAR only): the root of a settings screen; a
// nested one opens as the fragment's screen when tapped.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        if (mParent != null && mPreferenceManager != null && mPreferenceManager.mFragment != null) {
            mPreferenceManager.mFragment.setPreferenceScreen(this);
        }
    }
}
