/*
 * Hides the soft keyboard whenever a touch reaches the view this listener is attached to, using
 * that view's window token with InputMethodManager, and then lets the touch continue.
 */
package app.storefinder.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.quasania.quasania.storefinder.StoreSearchActivity;

import app.log.AppResourceHolder;

public final class KeyboardHideTouchListener implements View.OnTouchListener {

    public final StoreSearchActivity activity;
    /**
     * Both branches below do the same thing, so this value does not change behaviour.
     */
    public final int type;

	public KeyboardHideTouchListener(StoreSearchActivity activity, int type) {
        this.type = type;
        this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
        StoreSearchActivity act = activity;

		switch(type) {

			case 0:

				// Any exception from the service lookup, the cast or the hide call is logged and
				// ignored, so it never breaks the touch.
				try {
                    ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),0);
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            default:

				try {
                    ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),0);
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                return false;
		}
	}
}
