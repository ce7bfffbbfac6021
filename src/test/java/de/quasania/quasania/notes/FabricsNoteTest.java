/*
 * Fills every field of a new fabrics note and checks that its folder button only shows the
 * supporter dialog to a free user. A care instruction is then picked in CareInstructionChooser,
 * and its result is handed back to the note screen by hand. After saving and running the queued
 * syncs, the backend's fields string must hold the fabric type and the length with a dot.
 * Reopening the note from the list must show every value again, the length in its dot form.
 */
package de.quasania.quasania.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.StoreAccess;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A fabrics note with its fields and a care instruction, saved to the backend and shown again; its folder button is for supporters. */
@RunWith(RobolectricTestRunner.class)
public class FabricsNoteTest {

    @Test
    public void fabricsNoteKeepsItsFields() throws Exception {
        NoteScreens.signIn("Fiona");
        ActivityController<SewingSuppliesActivity> lists =
                Robolectric.buildActivity(SewingSuppliesActivity.class, new Intent()).setup();
        NoteListFragment fabrics = lists.get().fragmentsByPosition.get(0);

        fabrics.addNoteButton.performClick();
        SwipableNotesActivity screen = NoteScreens.opened(lists.get());
        NoteWithPhotosFragment note = NoteScreens.page(screen);
        note.nameInput.setText("Blue jersey");
        note.fabricsTypeInput.setText("Jersey");
        note.fabricsMaterialInput.setText("Cotton");
        // The length is typed with a decimal comma; the stored string and the reopened field both
        // hold "1.5".
        note.lengthInput.setText("1,5");
        note.widthInput.setText("140");
        note.colorsInput.setText("Blue");

        // the folder button asks a free user for the supporter purchase and opens no folder chooser
        note.directoryButton.performClick();
        assertEquals(screen.getString(R.string.sewing_supply_directory_management_supporter_special_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No activity was started, so no folder chooser opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        note.careSelectText.performClick();
        Intent chooserIntent = shadowOf(screen).getNextStartedActivity();
        CareInstructionChooser chooser = Robolectric.buildActivity(CareInstructionChooser.class, chooserIntent).setup().get();
        // Picks the fourth row; the chosen item's number is then expected to be 4, one more than
        // the row index 3.
        chooser.rows[3].performClick();
        chooser.findViewById(R.id.care_instructions_button_ok).performClick();
        // Robolectric delivers no activity result by itself, so the chooser's result code and
        // intent are passed to the note screen here.
        shadowOf(screen).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(4, note.chosenItems.get(0).number);

        note.editPencil.performClick();
        // Waits for edit mode to end before runSyncs sends the saved note to the backend.
        AppHost.waitFor(() -> !note.editModeFlag);
        NoteScreens.runSyncs();
        String fields = StoreAccess.note(AppHost.backend().store(), "Fiona", note.noteId).get("fields").getAsString();
        // The fields string is checked in pieces, so the order of the other fields does not
        // matter, and a failure prints the whole string.
        assertTrue(fields, fields.contains("~@fabrics_type~@Jersey~@") && fields.contains("~@length~@1.5~@"));

        NoteScreens.back(screen, lists);
        // Row 0 is the only fabrics note made here, so tapping it reopens this note.
        NoteScreens.tapRow(fabrics, 0);
        NoteWithPhotosFragment reopened = NoteScreens.page(NoteScreens.opened(lists.get()));
        assertEquals("Blue jersey", reopened.headerText.getText().toString());
        assertEquals("Jersey", reopened.fabricsTypeInput.getText().toString());
        assertEquals("Cotton", reopened.fabricsMaterialInput.getText().toString());
        assertEquals("1.5", reopened.lengthInput.getText().toString());
        assertEquals("140", reopened.widthInput.getText().toString());
        assertEquals("Blue", reopened.colorsInput.getText().toString());
        assertEquals(1, reopened.chosenItems.size());
        assertEquals(4, reopened.chosenItems.get(0).number);
    }
}
