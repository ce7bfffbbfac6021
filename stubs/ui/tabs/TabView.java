// Stands in for the material TabLayout's view of one tab: a horizontal row of icon and text that
// keeps the bounds of the view its badge is anchored to.
package ui.tabs;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

public class TabView extends LinearLayout {
    public final Rect anchorBounds = new Rect();

    public TabView(Context context) {
        super(context);
    }

    /**
     * Takes the anchor's bounds after it was laid out.
     */
    public void updateAnchorBounds(View anchor) {
        anchor.getDrawingRect(anchorBounds);
        offsetDescendantRectToMyCoords(anchor, anchorBounds);
    }
}
