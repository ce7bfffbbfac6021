package listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.quasania.quasania.locationchooser.ChooseLocationActivity;

/**
 * "Search" or "done" on the keyboard of the location chooser's address field takes the first
 * address suggestion, as tapping it in the dropdown would. Without a suggestion the action is left
 * to the field.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final ChooseLocationActivity activity;
    public final AddressAdapter adapter;

    public SearchEditorActionListener(ChooseLocationActivity activity, AddressAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
        if (!submit || adapter.getCount() == 0) {
            return false;
        }
        activity.onSuggestionSelected((AddressItem) adapter.getItem(0));
        return true;
    }
}
