// Stands in for the fast-scroll library's default handle provider, which owns the handle view
// that its show and hide animations move.
package ui.fastscroll.animation;

import android.view.View;

public class DefaultFastScrollAnimated extends FastScrollAnimated {
    public View handleView;
}
