// Stands in for the dynamic-lifecycle library's helper that holds the created delegate, the
// actions waiting for it and the state saved until it exists.
package lifecycle;

import android.os.Bundle;

import java.util.LinkedList;

import pending.PendingAction;

public class DelegateHolder {
    public Delegate delegate;
    public final LinkedList<PendingAction> pendingActions = new LinkedList<>();
    public Bundle savedState;
}
