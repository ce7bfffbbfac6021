// Stands in for the tab strip of the material TabLayout as the indicator animation sees it: it
// moves the selection indicator between two tab views.
package ui.tabs;

import android.view.View;

public interface TabIndicatorCallback {
    void updateIndicatorPosition(View startTab, View endTab, float fraction);
}
