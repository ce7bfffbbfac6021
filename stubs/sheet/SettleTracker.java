// Stands in for the material side sheet's settle runnable state: the behavior, the state it
// settles to and whether a settle pass is posted.
package sheet;

import android.view.View;

public final class SettleTracker {
    public final Object behavior;
    public final View view;
    public int targetState;
    public boolean posted;
    public final Runnable pass;

    public SettleTracker(Object behavior, View view, Runnable pass) {
        this.behavior = behavior;
        this.view = view;
        this.pass = pass;
    }

    /**
     * Posts another settle pass toward targetState unless one is already posted.
     */
    public void settle(int targetState) {
        this.targetState = targetState;
        if (!posted && view != null) {
            view.postOnAnimation(pass);
            posted = true;
        }
    }
}
