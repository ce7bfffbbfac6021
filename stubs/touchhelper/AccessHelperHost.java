// Stands in for the chip's explore-by-touch helper: tracks which virtual view of the chip (0 the
// chip, 1 its close icon) has accessibility or keyboard focus and sends the matching events.
package touchhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import accessibility.NodeInfoWrapper;

public class AccessHelperHost {
    public final Chip chip;
    public final View hostView;
    public final AccessibilityManager accessibilityManager;
    public int accessibilityFocusedId = Integer.MIN_VALUE;
    public int keyboardFocusedId = Integer.MIN_VALUE;

    public AccessHelperHost(Chip chip) {
        this.chip = chip;
        this.hostView = chip;
        this.accessibilityManager = (AccessibilityManager) chip.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * The node of the host view for -1, otherwise of the virtual view with that id.
     */
    public NodeInfoWrapper obtainNodeInfo(int virtualViewId) {
        // Unlike ExploreByTouchHelper, this stub hands back the node bare, without the host's or
        // the virtual view's properties filled in.
        AccessibilityNodeInfo info = virtualViewId == -1 ? AccessibilityNodeInfo.obtain(hostView) : AccessibilityNodeInfo.obtain(hostView, virtualViewId);
        return new NodeInfoWrapper(info);
    }

    public boolean requestKeyboardFocus(int virtualViewId) {
        if (!hostView.isFocused() && !hostView.requestFocus()) {
            return false;
        }
        if (keyboardFocusedId == virtualViewId) {
            return false;
        }
        if (keyboardFocusedId != Integer.MIN_VALUE) {
            clearKeyboardFocus(keyboardFocusedId);
        }
        if (virtualViewId == Integer.MIN_VALUE) {
            return false;
        }
        keyboardFocusedId = virtualViewId;
        // Unlike ExploreByTouchHelper, no onVirtualViewKeyboardFocusChanged callback runs first,
        // and the event carries only its source and package, not the virtual view's text or state.
        sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_FOCUSED);
        return true;
    }

    public boolean clearKeyboardFocus(int virtualViewId) {
        if (keyboardFocusedId != virtualViewId) {
            return false;
        }
        keyboardFocusedId = Integer.MIN_VALUE;
        sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_FOCUSED);
        return true;
    }

    public boolean sendEventForVirtualView(int virtualViewId, int eventType) {
        if (virtualViewId == Integer.MIN_VALUE || !accessibilityManager.isEnabled()) {
            return false;
        }
        ViewParent parent = hostView.getParent();
        if (parent == null) {
            return false;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setSource(hostView, virtualViewId);
        event.setPackageName(hostView.getContext().getPackageName());
        return parent.requestSendAccessibilityEvent(hostView, event);
    }
}
