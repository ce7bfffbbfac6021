/*
 * Touch listener for SizeNoteFragment fields that either blocks touches outside edit mode or hides
 * the soft keyboard, chosen by the action number given at construction.
 */
package de.quasania.quasania.notes;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.log.AppResourceHolder;

public final class KeyboardHideTouchListener implements View.OnTouchListener {

    public final int action;
    public final SizeNoteFragment fragment;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Actions 0 and 1 return true, which consumes the touch, while isNewNote is false (display
        // mode), and let it through once editing starts.
        switch (action) {
            case 0:
                return !fragment.isNewNote;
            case 1:
                return !fragment.isNewNote;
            default:

                // Any failure here, such as the fragment having no activity, is logged and not
                // rethrown. Returning false leaves the touch to the view's own handling after the
                // keyboard is hidden.
                try {
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return false;

        }

    }

    public KeyboardHideTouchListener(SizeNoteFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

}
