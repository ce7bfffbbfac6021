// Stand-in for androidx.appcompat's AppCompatDialogFragment (AAR only): a DialogFragment.
package androidx.appcompat.app;

import androidx.fragment.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
