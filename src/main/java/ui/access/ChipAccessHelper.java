/*
 * Passes the platform's accessibility node provider calls to an AccessHelperHost that manages a
 * Chip's virtual views. Focus lookups read the host's focused ids, and node creation copies the
 * host's node info. performAction either hands the action to the host view or updates the focus
 * state and sends the matching accessibility events. Integer.MIN_VALUE in the host's focus fields
 * means no virtual view holds that focus.
 */
package ui.access;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import compat.ResultBundles;

import java.util.WeakHashMap;

import viewsupport.ViewActions;
import viewsupport.ViewSupport;

import accessibility.NodeInfoWrapper;

import touchhelper.AccessHelperHost;

public final class ChipAccessHelper extends ResultBundles {
    public final AccessHelperHost host;

    /**
     * Constructor
     * @param host helper whose virtual views are exposed
     */
    public ChipAccessHelper(AccessHelperHost host) {
        super(9);
        this.host = host;
    }

    @Override
    public final NodeInfoWrapper findFocus(int focusType) {
        int focusedId;
        // 2 is AccessibilityNodeInfo.FOCUS_ACCESSIBILITY; any other focus type reads the keyboard
        // (input) focus.
        if (focusType == 2) {
            focusedId = this.host.accessibilityFocusedId;
        } else {
            focusedId = this.host.keyboardFocusedId;
        }
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }
        return createAccessibilityNodeInfo(focusedId);
    }

    @Override
    public final NodeInfoWrapper createAccessibilityNodeInfo(int virtualViewId) {
        // obtain(info) makes a new copy of the host's node, so the returned wrapper does not share
        // the host's instance.
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(this.host.obtainNodeInfo(virtualViewId).info);
        return new NodeInfoWrapper(info);
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        View view = this.host.hostView;
        boolean handled = false;
        // -1 stands for the host view itself, whose actions go to the view's own accessibility
        // handling instead of a virtual child.
        if (virtualViewId == -1) {
            // touches ViewSupport so that it is initialised
            WeakHashMap delegates = ViewSupport.delegates;
            return ViewActions.performAccessibilityAction(view, action, arguments);
        } else if (action == 1) {
            return this.host.requestKeyboardFocus(virtualViewId);
        } else {
            if (action == 2) {
                return this.host.clearKeyboardFocus(virtualViewId);
            }
            // 64 is ACTION_ACCESSIBILITY_FOCUS; it is only granted while touch exploration is on,
            // and a request for the view that already holds it returns false.
            if (action == 64) {
                AccessibilityManager accessibilityManager = this.host.accessibilityManager;
                if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                    int previousId = this.host.accessibilityFocusedId;
                    if (previousId != virtualViewId) {
                        // The previous holder is cleared and sent a focus-cleared event (65536)
                        // before the new one gets the focused event (32768), so two views never
                        // appear to hold focus at once.
                        if (previousId != Integer.MIN_VALUE) {
                            AccessHelperHost accessHelperHost = this.host;
                            accessHelperHost.accessibilityFocusedId = Integer.MIN_VALUE;
                            accessHelperHost.hostView.invalidate();
                            this.host.sendEventForVirtualView(previousId, 65536);
                        }
                        this.host.accessibilityFocusedId = virtualViewId;
                        view.invalidate();
                        this.host.sendEventForVirtualView(virtualViewId, 32768);
                        return true;
                    }
                }
                return false;
            } else if (action == 128) {
                AccessHelperHost accessHelperHost2 = this.host;
                if (accessHelperHost2.accessibilityFocusedId == virtualViewId) {
                    accessHelperHost2.accessibilityFocusedId = Integer.MIN_VALUE;
                    view.invalidate();
                    this.host.sendEventForVirtualView(virtualViewId, 65536);
                    return true;
                }
                return false;
            } else {
                // 16 is ACTION_CLICK: virtual view 0 clicks the chip body, and 1 clicks the close
                // icon.
                if (action == 16) {
                    Chip chip = this.host.chip;
                    if (virtualViewId == 0) {
                        return chip.performClick();
                    } else if (virtualViewId == 1) {
                        // The close icon plays the click sound and reports success only when a
                        // close listener is set; when the touch helper is enabled, a
                        // TYPE_VIEW_CLICKED event is sent in either case.
                        chip.playSoundEffect(0);
                        View.OnClickListener onClickListener = chip.onCloseIconClickListener;
                        if (onClickListener != null) {
                            onClickListener.onClick(chip);
                            handled = true;
                        }
                        if (chip.touchHelperEnabled) {
                            chip.touchHelper.sendEventForVirtualView(1, 1);
                            return handled;
                        }
                        return handled;
                    }
                }
                // Any other action or virtual id is reported as unhandled.
                return handled;
            }
        }
    }
}
