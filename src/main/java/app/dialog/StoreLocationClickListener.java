/*
 * Reacts to a dialog button by either opening a location chooser for a store being edited or
 * opening a user account screen from the menu. The target is stored as AppCompatActivity and cast
 * per action. The caller must therefore pair action 0 with a MenuActivity and any other action
 * with an EditStoreActivity, or the cast throws ClassCastException. The marker value is passed on
 * to either target.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.storefinder.EditStoreActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class StoreLocationClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final AppCompatActivity target;
    public final int marker;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch (action)
        {
            default:
            {
                EditStoreActivity activity = (EditStoreActivity) target;
                int DEFAULT_INDEX_in_onClick_in_new_StoreLocationClickListener = EditStoreActivity.DEFAULT_STATE;
                Intent intent = new Intent(activity, ChooseLocationActivity.class);
                intent.putExtra("marker", marker);
                intent.putExtra("whatIsRequested", "checkPosition");
                // The store's position is dereferenced without a null check, so the store must
                // already have one before this dialog is shown.
                intent.putExtra("givenLat", activity.store.getPosition().latitude);
                intent.putExtra("givenLng", activity.store.getPosition().longitude);
                // Builds "street, zip city, country", trimming only the street. For example, "
                // Main St 3 ", 12345, Springfield and the selected country Utopia give "Main St 3,
                // 12345 Springfield, Utopia".
                StringBuilder sb = new StringBuilder();
                sb.append(activity.addressEdit.getText().toString().trim())
                        .append(", ")
                        .append(activity.zipEdit.getText().toString())
                        .append(" ")
                        .append(activity.cityEdit.getText().toString())
                        .append(", ")
                        .append(activity.countrySpinner.getSelectedItem().toString());
                intent.putExtra("givenAddress", sb.toString());
                // The chooser's result returns to this activity tagged with request code 5426,
                // which its result handling must match.
                activity.startActivityForResult(intent, 5426);
                break;
            }
            case 0:
                MenuActivity activity2 = (MenuActivity) target;
                int FLAGS_SAVE_in_onClick_in_new_UserCreateNewAliasClickListener = MenuActivity.FLAGS_SAVE;
                // Marker is handed to openUserAccount as its only argument; the dialog button
                // index is not used.
                activity2.openUserAccount(marker);
                break;
        }
    }

    public StoreLocationClickListener(AppCompatActivity target, int marker, int action)
    {
        this.action = action;
        this.target = target;
        this.marker = marker;
    }
}
