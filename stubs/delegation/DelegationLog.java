// Stands in for the work library's log tag of the constraint-tracking worker.
package delegation;

import androidx.work.Logger;

public final class DelegationLog {
    public static final String TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr");

    private DelegationLog() {
    }
}
