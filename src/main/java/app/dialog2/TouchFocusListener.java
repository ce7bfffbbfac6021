package app.dialog2;

import android.view.MotionEvent;
import android.view.View;

import de.quasania.quasania.projects.SwipableDiaryItemFragment;
import de.quasania.quasania.user.UserProfileFragment;

/**
 * The mode fixes the touch behaviour. Only mode 0 returns false, which leaves the event to the
 * view's normal handling after focusing.
 */
public final class TouchFocusListener implements View.OnTouchListener {

    /**
     * Handles touch events on the view. In mode 0 the view requests focus if it
     * does not have it yet and the event is not consumed; in all other modes
     * the event is consumed.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            case 0:
                // Focus is requested only when the view lacks it, so repeated touches do not
                // request it again.
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                return false;
            case 1:
                break;
            case 2:
                {
                    int diaryValue = SwipableDiaryItemFragment.DEFAULT_TYPE;
                    break;
                }
            default:
                {
                    int profileValue = UserProfileFragment.DEFAULT_FLAG;
                    return true;
                }
        }
        return true;
    }

    public TouchFocusListener(int mode) {
        this.mode = mode;
    }

    public final int mode;
}
