/*
 * Checks that the note chooser returns the identifiers of the notes picked in its list. Two
 * fabrics and one purchase list are first made through the ordinary note screens, and each helper
 * returns the id of the note it saved. ChooseNoteActivity is then opened twice with different
 * extras. In single mode a second tap on a row returns its identifier with RESULT_OK; in multiple
 * mode two rows are marked and the apply button returns their identifiers joined by commas.
 */
package de.quasania.quasania.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import de.quasania.quasania.AppHost;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ChooseNoteActivity, opened as a project section opens it, returns the notes chosen in its list. */
@RunWith(RobolectricTestRunner.class)
public class ChooseNoteTest {

    /**
     * Adds a note from the first supplies tab, names it, saves it with the edit pencil and waits
     * until edit mode ends, so that noteId holds the saved id when it is returned.
     */
    private static String fabrics(ActivityController<SewingSuppliesActivity> lists, String name) {
        lists.get().fragmentsByPosition.get(0).addNoteButton.performClick();
        SwipableNotesActivity screen = NoteScreens.opened(lists.get());
        NoteWithPhotosFragment note = NoteScreens.page(screen);
        note.nameInput.setText(name);
        note.editPencil.performClick();
        AppHost.waitFor(() -> !note.editModeFlag);
        NoteScreens.back(screen, lists);
        return note.noteId;
    }

    private static String purchaseList(String name) {
        ActivityController<NotesActivity> lists = Robolectric.buildActivity(NotesActivity.class, new Intent()).setup();
        // Switches the pager to the second tab and idles the main looper so that fragment exists
        // before getItem(1) is cast and used.
        lists.get().viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((NoteListFragment) ((app.views.SectionsPagerAdapter) lists.get().viewPager.getAdapter()).getItem(1))
                .addNoteButton.performClick();
        SwipableNotesActivity screen = NoteScreens.opened(lists.get());
        PurchaseListNoteFragment list = NoteScreens.page(screen);
        list.nameInput.setText(name);
        // A purchase list is saved with its edit image rather than a pencil, and its id is read
        // from noteIdentifier.
        list.editImage.performClick();
        NoteScreens.back(screen, lists);
        return list.noteIdentifier;
    }

    private static NoteListFragment chooser(ChooseNoteActivity screen) {
        // The looper is idled first so the pager adapter and its first fragment are ready.
        shadowOf(Looper.getMainLooper()).idle();
        return (NoteListFragment) ((app.views.SectionsPagerAdapter) screen.pager.getAdapter()).getItem(0);
    }

    @Test
    public void chosenNotesAreReturned() throws Exception {
        NoteScreens.signIn("Clara");
        ActivityController<SewingSuppliesActivity> lists =
                Robolectric.buildActivity(SewingSuppliesActivity.class, new Intent()).setup();
        String denim = fabrics(lists, "Denim");
        String linen = fabrics(lists, "Linen");

        String market = purchaseList("Market");

        // single mode, as a project's purchase list link opens it: a first tap marks the list, a second returns it
        ChooseNoteActivity single = Robolectric.buildActivity(ChooseNoteActivity.class,
                new Intent().putExtra("choose", 3)).setup().get();
        NoteListFragment list = chooser(single);
        NoteScreens.tapRow(list, 0);
        assertFalse(single.isFinishing());
        NoteScreens.tapRow(list, 0);
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        // The only purchase list made here is the one that must come back.
        assertEquals(market, shadowOf(single).getResultIntent().getStringExtra("identifier"));

        // multiple mode, as a project section links fabrics: both marked, then applied
        ChooseNoteActivity multiple = Robolectric.buildActivity(ChooseNoteActivity.class,
                new Intent().putExtra("choose", 4).putExtra("chooserMode", 2)).setup().get();
        list = chooser(multiple);
        NoteScreens.tapRow(list, 0);
        NoteScreens.tapRow(list, 1);
        list.applySelectionButton.performClick();
        // Both sides are turned into sets, so the joined ids pass in either order, "a,b" as well
        // as "b,a".
        assertEquals(new HashSet<>(Arrays.asList(denim, linen)),
                new HashSet<>(Arrays.asList(shadowOf(multiple).getResultIntent().getStringExtra("identifier").split(","))));
    }
}
