/*
 * Builds a purchase list from the second notes tab with three item rows, the last one with no
 * amount and a different unit, saves it, and checks the fields string stored on the backend before
 * reopening the list from its row. Amount and name are typed into each row's own inputs, and a new
 * row exists only after the add button has been clicked.
 */
package de.quasania.quasania.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableRow;
import androidx.appcompat.widget.AppCompatSpinner;
import backend.StoreAccess;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A purchase list with three items, one counted in pieces without an amount, saved from the purchase lists tab and reopened. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListTest {

    private static void fill(TableRow row, String amount, String name) {
        ((EditText) row.findViewById(R.id.purchase_list_add_item_amount)).setText(amount);
        ((EditText) row.findViewById(R.id.purchase_list_add_item_item_name)).setText(name);
    }

    /**
     * Joins a row's amount and name with a space, giving for example "2.0 Zipper".
     */
    private static String item(TableRow row) {
        return ((EditText) row.findViewById(R.id.purchase_list_add_item_amount)).getText() + " "
                + ((EditText) row.findViewById(R.id.purchase_list_add_item_item_name)).getText();
    }

    @Test
    public void purchaseListSavedAndReopened() throws Exception {
        NoteScreens.signIn("Paula");
        ActivityController<NotesActivity> lists = Robolectric.buildActivity(NotesActivity.class, new Intent()).setup();
        lists.get().viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        NoteListFragment purchaseLists = (NoteListFragment) ((app.views.SectionsPagerAdapter) lists.get().viewPager.getAdapter()).getItem(1);

        purchaseLists.addNoteButton.performClick();
        SwipableNotesActivity screen = NoteScreens.opened(lists.get());
        PurchaseListNoteFragment list = NoteScreens.page(screen);
        list.nameInput.setText("Market");
        fill(list.itemRows.get(0), "2", "Zipper");
        list.addItemButton.performClick();
        fill(list.itemRows.get(1), "3", "Buttons");
        list.addItemButton.performClick();
        fill(list.itemRows.get(2), "", "Thread");
        AppCompatSpinner unit = list.itemRows.get(2).findViewById(R.id.purchase_list_add_item_unit);
        // Sets the third row's unit spinner to position 2; the stored string then names "pieces"
        // for that row, while the other two keep "m".
        unit.setSelection(2);
        list.editImage.performClick();
        NoteScreens.runSyncs();
        assertEquals("Market", list.headerView.getText().toString());
        // Items are separated by "~§" and each field ends with "~@"; the empty amount is stored as
        // "null", and the typed 2 and 3 are stored as "2.0" and "3.0".
        assertEquals("2.0~@m~@Zipper~@~§3.0~@m~@Buttons~@~§null~@pieces~@Thread~@",
                StoreAccess.note(AppHost.backend().store(), "Paula", list.noteIdentifier).get("fields").getAsString());

        NoteScreens.back(screen, lists);
        NoteScreens.tapRow(purchaseLists, 0);
        PurchaseListNoteFragment reopened = NoteScreens.page(NoteScreens.opened(lists.get()));
        assertEquals("Market", reopened.nameInput.getText().toString());
        assertEquals(3, reopened.itemRows.size());
        // Amounts come back in their stored decimal form, not as they were typed.
        assertEquals("2.0 Zipper", item(reopened.itemRows.get(0)));
        assertEquals("3.0 Buttons", item(reopened.itemRows.get(1)));
    }
}
