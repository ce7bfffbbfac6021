// Stand-in for the Facebook SDK's DeviceAuthDialog (com.facebook.android:facebook-login, an AAR):
// the dialog of the device login. Sign-in is not available here; nothing opens it.
package com.facebook.login;

import androidx.fragment.app.DialogFragment;

public class DeviceAuthDialog extends DialogFragment {
}
