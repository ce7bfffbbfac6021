/*
 * Creates a size note from the first notes tab with a name and two measurements, saves it, and
 * checks both the stored fields and the reopened note. The chest value is typed with a decimal
 * comma and must come back with a dot, a field left blank must reopen empty, and the unit must be
 * cm both in the stored string and in the reopened note.
 */
package de.quasania.quasania.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import backend.StoreAccess;
import de.quasania.quasania.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A size note saved from the sizes list and reopened with its measurements. */
@RunWith(RobolectricTestRunner.class)
public class SizeNoteTest {

    @Test
    public void sizeNoteSavedAndReopened() throws Exception {
        NoteScreens.signIn("Sina");
        ActivityController<NotesActivity> lists = Robolectric.buildActivity(NotesActivity.class, new Intent()).setup();
        // The sizes list is the pager's first item and is used right after setup, with no tab
        // switch or looper idling.
        NoteListFragment sizes = (NoteListFragment) ((app.views.SectionsPagerAdapter) lists.get().viewPager.getAdapter()).getItem(0);

        sizes.addNoteButton.performClick();
        SwipableNotesActivity screen = NoteScreens.opened(lists.get());
        SizeNoteFragment note = NoteScreens.page(screen);
        note.nameInput.setText("Anna");
        note.sizeFields.get("chest_circumference").setText("92,5");
        note.sizeFields.get("hip_circumference").setText("100");
        note.editButton.performClick();
        // Saving with the edit button must clear isNewNote before the syncs run.
        assertFalse(note.isNewNote);
        NoteScreens.runSyncs();
        String fields = StoreAccess.note(AppHost.backend().store(), "Sina", note.noteId).get("fields").getAsString();
        // "92,5" as typed is stored as "92.5", next to a unit field of "cm".
        assertTrue(fields, fields.contains("~@chest_circumference~@92.5~@") && fields.contains("~@unit~@cm~@"));

        NoteScreens.back(screen, lists);
        NoteScreens.tapRow(sizes, 0);
        SizeNoteFragment reopened = NoteScreens.page(NoteScreens.opened(lists.get()));
        assertEquals("Anna", reopened.nameInput.getText().toString());
        assertEquals("92.5", reopened.sizeFields.get("chest_circumference").getText().toString());
        assertEquals("100", reopened.sizeFields.get("hip_circumference").getText().toString());
        // A measurement never entered reopens as an empty string, not as zero.
        assertEquals("", reopened.sizeFields.get("waist_circumference").getText().toString());
        assertEquals("cm", reopened.unit);
    }
}
