/*
 * Takes one text note through its whole life on the third notes tab. Saving without a name is
 * refused with a toast and the note stays in edit mode. A named save reaches the backend after the
 * queued syncs, the note reopens from its row, and a changed text replaces the stored one.
 * Deleting runs through the row's edit button, a remove entry and a confirmation; the list is then
 * empty and the backend keeps the note with active set to "0".
 */
package de.quasania.quasania.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import backend.StoreAccess;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A text note made, listed, reopened, edited and deleted through the notes screens, and kept on the backend. */
@RunWith(RobolectricTestRunner.class)
public class TextNoteTest {

    @Test
    public void textNoteMadeEditedAndDeleted() throws Exception {
        NoteScreens.signIn("Tessa");
        ActivityController<NotesActivity> lists = Robolectric.buildActivity(NotesActivity.class, new Intent()).setup();
        NotesActivity notes = lists.get();
        notes.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        NoteListFragment list = (NoteListFragment) ((app.views.SectionsPagerAdapter) notes.viewPager.getAdapter()).getItem(2);

        list.addNoteButton.performClick();
        SwipableNotesActivity screen = NoteScreens.opened(notes);
        NoteWithPhotosFragment note = NoteScreens.page(screen);
        note.editPencil.performClick();
        assertEquals(notes.getString(R.string.note_error_not_a_name), ShadowToast.getTextOfLatestToast());
        assertTrue(note.editModeFlag);

        note.nameInput.setText("Ideas");
        note.textField.setText("Blue thread");
        note.editPencil.performClick();
        AppHost.waitFor(() -> !note.editModeFlag);
        NoteScreens.runSyncs();
        // The id is kept so that later checks read the same backend note after it is edited and
        // deleted.
        String id = note.noteId;
        assertEquals("Blue thread", StoreAccess.note(AppHost.backend().store(), "Tessa", id).get("text").getAsString());

        NoteScreens.back(screen, lists);
        assertEquals(1, list.devicesListView.getAdapter().getCount());
        NoteScreens.tapRow(list, 0);
        SwipableNotesActivity again = NoteScreens.opened(notes);
        NoteWithPhotosFragment reopened = NoteScreens.page(again);
        assertEquals("Ideas", reopened.headerText.getText().toString());
        assertEquals("Blue thread", reopened.textField.getText().toString());
        // The first pencil click enters edit mode and the second saves.
        reopened.editPencil.performClick();
        reopened.textField.setText("Red thread");
        reopened.editPencil.performClick();
        AppHost.waitFor(() -> !reopened.editModeFlag);
        NoteScreens.runSyncs();
        assertEquals("Red thread", StoreAccess.note(AppHost.backend().store(), "Tessa", id).get("text").getAsString());

        NoteScreens.back(again, lists);
        list.devicesListView.getAdapter().getView(0, null, list.devicesListView)
                .findViewById(R.id.notes_item_edit).performClick();
        // The row's edit button opens a dialog whose remove entry then asks for confirmation in a
        // second alert dialog.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.note_dialog_remove_item_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NoteScreens.runSyncs();
        assertEquals(0, list.devicesListView.getAdapter().getCount());
        assertEquals("0", StoreAccess.note(AppHost.backend().store(), "Tessa", id).get("active").getAsString());
    }
}
