package app.preference;

import androidx.fragment.app.Fragment;

/**
 * A settings screen that registers with a preference row (the country picker) and hands it the
 * fragment it is shown in.
 */
public interface DialogButtonListener {

    Fragment getFragment();
}
