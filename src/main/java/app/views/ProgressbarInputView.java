/*
 * Edit text for a progressbar's input that closes that input when the back key reaches it ahead of
 * the soft keyboard.
 */
package app.views;

import android.content.Context;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import de.quasania.quasania.views.Progressbar;

public final class ProgressbarInputView extends AppCompatEditText {
    public final Progressbar progressbar;
    public ProgressbarInputView(Progressbar progressbar, Context context) {
        super(context, null);
        this.progressbar = progressbar;
    }
    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // No action check, so press and release each run closeInput; false lets the key go on
            // to the keyboard.
            dispatchKeyEvent(event);
            progressbar.closeInput();
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
