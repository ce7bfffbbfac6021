// Stands in for the accessibility-compat library's wrapper of a platform AccessibilityNodeInfo.
package accessibility;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public class NodeInfoWrapper {
    public final AccessibilityNodeInfo info;

    public NodeInfoWrapper(AccessibilityNodeInfo info) {
        this.info = info;
    }

    /**
     * The node's bounds in its parent's coordinates.
     */
    public void getBounds(Rect outBounds) {
        info.getBoundsInParent(outBounds);
    }
}
