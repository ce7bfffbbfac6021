package touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import app.log.AppResourceHolder;
import de.quasania.quasania.projects.FactsTable;

/**
 * One touch listener for the app's forms, chosen by id; owner is the screen or fragment that set
 * it. Id 6 (the multi-line fields of the project facts table) keeps the surrounding scroll view
 * from taking the touch while a field is touched, so the field scrolls its own text, and outside
 * the table's edit mode consumes the touch. Every other id hides the soft keyboard when the form
 * outside an input is touched, and does not consume the touch, so the views keep their normal
 * scroll and click handling.
 */
public final class DropdownTouchListener implements View.OnTouchListener {

    public final int id;
    public final Object owner;

    public DropdownTouchListener(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (id) {
            case 6: {
                // The facts table keeps it as its touchBlocker: outside edit mode (2) the touch is
                // consumed, so the field cannot be edited.
                if (((FactsTable) owner).mode != 2) {
                    return true;
                }
                ViewParent parent = v.getParent();
                if (parent != null) {
                    int action = event.getActionMasked();
                    parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
                }
                return false;
            }
            default:
                try {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return false;
        }
    }
}
