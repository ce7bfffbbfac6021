// Stand-in for androidx.appcompat's Toolbar (AAR only): a bar holding its action menu view and the
// helper that keeps its menu providers (only the members the project calls).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.core.view.MenuHostHelper;

public class Toolbar extends FrameLayout {

    public ActionMenuView mMenuView;
    public final MenuHostHelper mMenuHostHelper = new MenuHostHelper(this::invalidate);

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
