// Stands in for the accessibility-compat library's node provider: answers accessibility services
// for the virtual views of a host view. The base finds nothing and handles no action.
package compat;

import android.os.Bundle;

import accessibility.NodeInfoWrapper;

public class ResultBundles {

    public ResultBundles(int kind) {
    }

    public NodeInfoWrapper findFocus(int focusType) {
        return null;
    }

    public NodeInfoWrapper createAccessibilityNodeInfo(int virtualViewId) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }
}
