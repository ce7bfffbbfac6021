/*
 * Orders accessibility nodes by their on-screen bounds, for example to build a focus sequence. It
 * compares the top edge first, then the left edge, then the bottom, then the right. The horizontal
 * comparisons are reversed in right-to-left layouts.
 */
package ui.access;

import android.graphics.Rect;

import focus.ListFocusHost;

import java.util.Comparator;

import accessibility.NodeInfoWrapper;

public final class BoundsComparator implements Comparator {
    /**
     * Scratch rectangles are reused on every compare to avoid allocation, so one instance must not
     * be used by two sorts at once.
     */
    public final Rect firstBounds = new Rect();
    public final Rect secondBounds = new Rect();
    public final boolean isRtl;
    public final ListFocusHost host;

    /**
     * Constructor
     * @param isRtl whether left and right are compared in reverse
     */
    public BoundsComparator(boolean isRtl, ListFocusHost host) {
        this.isRtl = isRtl;
        this.host = host;
    }
    @Override
    public final int compare(Object first, Object second) {
        NodeInfoWrapper firstNode = (NodeInfoWrapper) first;
        Rect rect = this.firstBounds;
        firstNode.getBounds(rect);
        NodeInfoWrapper secondNode = (NodeInfoWrapper) second;
        Rect rect2 = this.secondBounds;
        secondNode.getBounds(rect2);
        int top = rect.top;
        int top2 = rect2.top;
        if (top < top2) {
            return -1;
        }
        if (top > top2) {
            return 1;
        }
        int left = rect.left;
        int left2 = rect2.left;
        if (left < left2) {
            // In RTL the node further to the right comes first: equal tops of 10 with lefts 0 and
            // 50 give -1 in LTR and 1 in RTL.
            return !this.isRtl ? -1 : 1;
        }
        if (left > left2) {
            return !this.isRtl ? 1 : -1;
        }
        int bottom = rect.bottom;
        int bottom2 = rect2.bottom;
        if (bottom < bottom2) {
            return -1;
        }
        if (bottom > bottom2) {
            return 1;
        }
        int right = rect.right;
        int right2 = rect2.right;
        if (right < right2) {
            return !this.isRtl ? -1 : 1;
        }
        if (right > right2) {
            return !this.isRtl ? 1 : -1;
        }
        // Identical bounds compare as equal, so a stable sort keeps such nodes in their input
        // order.
        return 0;
    }
}
