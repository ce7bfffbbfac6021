// Stand-in for androidx.appcompat's ActionMenuView (AAR only): the row of a toolbar's action items
// and the presenter of its overflow menu (only the members the project calls).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ActionMenuView extends LinearLayout {

    public ActionMenuPresenter mPresenter;

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
