package androidx.appcompat.widget;

import android.view.View;

import adapters.NotificationsFragment;

/**
 * Layout change listener of the app's lists, chosen by kind; owner is the screen that set it.
 * Kind 2 is one-shot on the notification list: it removes itself from notificationList on the
 * first layout change it receives, as LayoutChangeRemover does on the user list.
 */
public final class ListLayoutChangeListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object owner;

    public ListLayoutChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (kind == 2) {
            ((NotificationsFragment) owner).notificationList.removeOnLayoutChangeListener(this);
        }
    }
}
