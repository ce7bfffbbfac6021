// Stand-in for the Facebook SDK's DeviceAuthDialog (com.facebook.android:facebook-login, an AAR):
// the dialog of the device login. Sign-in is not available here; nothing opens it.
package com.facebook.login;

import androidx.fragment.app.DialogFragment;

public class DeviceAuthDialog extends DialogFragment {

    /** The flags a dialog starts with; none are set. */
    public static final int DEFAULT_VALUE = 0;

    /** The user cancelled the device login: the dialog closes. */
    public void onCancel() {
        dismiss();
    }

    /** Asks whether the device login was confirmed; no login is ever in progress here. */
    public void poll() {
    }
}
