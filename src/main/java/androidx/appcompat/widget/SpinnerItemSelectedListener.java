package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

import de.quasania.quasania.storefinder.EditStoreActivity;

import app.sync.AppUtils;

/**
 * Item selection of the app's spinners, chosen by kind. Kind 3 is the country spinner of the store
 * form: picking a country closes the keyboard that the address fields above it left open.
 */
public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object owner;

    public SpinnerItemSelectedListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 3) {
            EditStoreActivity activity = (EditStoreActivity) owner;
            AppUtils.getInstance().hideKeyboard(activity, activity.getCurrentFocus());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
