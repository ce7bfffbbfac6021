/*
 * Takes one project through the projects screen. A new project gets a pattern section, a fabric
 * section, a name, a type, a done state and a fabric size; it is saved, found in the list,
 * reopened with its data and deleted. Saves and deletes reach the backend replacement only through
 * sync services the app starts, so runStartedSyncs must run before backendProjects reads the
 * stored projects. Dialogs show on the paused main looper, so idle() comes before each
 * ShadowDialog lookup; runStartedSyncs is also used by the comment and diary tests.
 */
package de.quasania.quasania.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.views.FragmentListPagerAdapter;
import app.views.SectionsPagerAdapter;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.syncservice.SyncIntentService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A sewing project with a pattern and a fabric section: made, listed, reopened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the sync services the app started, as Android would. */
    static void runStartedSyncs() {
        // Takes the recorded service intents one by one until none are left, handling each in a
        // new service instance on this thread; syncs started during handling are picked up by the
        // same loop.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(SyncIntentService.class).create().get().onHandleIntent(started);
        }
    }

    /** The projects the backend replacement holds for the user, as a fresh device's sync reads them. */
    private static String backendProjects(String user) throws Exception {
        return PublicDiaryJobTest.postAs(user, "command", "sync", "subject", "projects", "ts", "0");
    }

    /**
     * Opens the section box's add dialog, chooses notes only, fills the three fields with the
     * given ids from texts[0] to texts[2] and confirms, so texts needs at least three entries.
     */
    private static void addSection(View addBox, int title, int name, int third, String... texts) {
        addBox.performClick();
        idle();
        // The first dialog offers linking or adding a resource; the notes choice then opens the
        // edit dialog read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.project_dialog_link_or_add_resource_just_notes).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(title)).setText(texts[0]);
        ((EditText) edit.findViewById(name)).setText(texts[1]);
        ((EditText) edit.findViewById(third)).setText(texts[2]);
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger tap on a view that reacts to touches, not clicks; returns the dialog it opens. */
    private static Dialog tap(View view) {
        // A down and an up at point (5,5) with zero times form the tap; idle lets the dialog that
        // the touch handler opens be shown before it is read.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void projectWithASection() throws Exception {
        AppHost.account("Anna", "Secret1234");
        AppHost.signIn("Anna", "Secret1234");
        // Runs the MA sync directly rather than through a started service, so the data is in place
        // before the activity starts.
        Robolectric.buildService(SyncIntentService.class).create().get().onHandleIntent(new Intent().putExtra("method", "MA"));
        ActivityController<ProjectsActivity> controller = Robolectric.buildActivity(ProjectsActivity.class).setup();
        ProjectsActivity projects = controller.get();
        idle();
        // The activity must not have closed itself on start, or the list below would be missing.
        assertFalse(projects.isFinishing());
        // Page 0 of the sections pager is the project list.
        ProjectListFragment list = (ProjectListFragment) ((SectionsPagerAdapter) projects.pager.getAdapter()).getItem(0);
        list.addProjectButton.performClick();
        SwipableProjectActivity editor = Robolectric.buildActivity(SwipableProjectActivity.class,
                shadowOf(projects).getNextStartedActivity()).setup().get();
        ProjectFragment form = (ProjectFragment) ((FragmentListPagerAdapter) editor.viewPager.getAdapter()).getItem(0);
        addSection(form.addSewingPatternSectionBox, R.id.edit_section_information_sewing_pattern_title,
                R.id.edit_section_information_sewing_pattern_name, R.id.edit_section_information_sewing_pattern_designer,
                "Pattern", "Wrap skirt", "Ann Designs");
        addSection(form.addFabricsSectionBox, R.id.edit_section_information_fabrics_title,
                R.id.edit_section_information_fabrics_kind, R.id.edit_section_information_fabrics_material,
                "Outer fabric", "Linen", "Flax");
        // each section in its own box
        assertEquals(1, form.sewingPatternItems.size());
        assertEquals(1, form.fabricItems.size());

        // Saving without a name is refused with the missing-name toast.
        form.editPencilIcon.performClick();
        assertEquals(form.getString(R.string.project_error_name_missing), ShadowToast.getTextOfLatestToast());
        form.projectNameInput.setText("Summer skirt");
        form.sewingPieceTypeSkirtIcon.performClick();
        // marked done, the summary lists the fabric, 2 m long and 140 cm wide; in progress again it saves without a photo
        form.stateToSewBox.performClick();
        form.stateDoneBox.performClick();
        form.addSummarySectionBox.performClick();
        // The summary's fabric row comes from the fabric section added earlier; its size field
        // reacts to touch, so tap is used.
        Dialog size = tap(((FabricRow) form.summarySection.factsTable.fabricEntries.get(0)).sizeInput);
        ((EditText) size.findViewById(R.id.project_diary_facts_fabrics_length)).setText("2");
        ((EditText) size.findViewById(R.id.project_diary_facts_fabrics_width)).setText("140");
        ((Spinner) size.findViewById(R.id.project_diary_facts_fabrics_width_unit)).setSelection(1);
        size.findViewById(R.id.project_diary_facts_size_weight_dialog_ok).performClick();
        form.stateDoneBox.performClick();
        form.stateInProgressBox.performClick();
        form.editPencilIcon.performClick();
        // The pencil saves, and isNewProject turns false once the save has been done.
        AppHost.waitFor(() -> !form.isNewProject);
        runStartedSyncs();
        String saved = backendProjects("Anna");
        // Length and width are stored as value and unit joined by ~%: 2, m, 140, cm.
        assertTrue(saved, saved.contains("Summer skirt") && saved.contains("2~%m~%140~%cm"));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        // Pausing and resuming the projects activity lets the list show the saved project.
        controller.pause().resume();
        idle();
        // Builds row 0 straight from the adapter, with no recycled view.
        View row = list.adapter.getView(0, null, list.projectsList);
        assertEquals("Summer skirt", ((TextView) row.findViewById(R.id.project_item_description_name)).getText().toString());
        list.projectsList.performItemClick(row, 0, 0);
        SwipableProjectActivity reopened = Robolectric.buildActivity(SwipableProjectActivity.class,
                shadowOf(projects).getNextStartedActivity()).setup().get();
        ProjectFragment shown = (ProjectFragment) ((FragmentListPagerAdapter) reopened.viewPager.getAdapter()).getItem(0);
        assertEquals("Summer skirt", shown.headerText.getText().toString());
        assertEquals(View.VISIBLE, shown.latestUpdateText.getVisibility());
        assertEquals("Wrap skirt", shown.sewingPatternItems.get(0).primaryInfo);
        assertEquals("Linen", shown.fabricItems.get(0).primaryInfo);
        shown.editPencilIcon.performClick();
        shown.stateInProgressBox.performClick();
        shown.stateDoneBox.performClick();
        FabricRow fabric = (FabricRow) shown.summarySection.factsTable.fabricEntries.get(0);
        // The row shows the width converted to metres, 140 cm as 1.4, while the dialog below keeps
        // the units as entered.
        assertEquals("2 x 1.4 m", fabric.sizeInput.getText().toString());
        size = tap(fabric.sizeInput);
        assertEquals("m", ((Spinner) size.findViewById(R.id.project_diary_facts_fabrics_length_unit)).getSelectedItem());
        assertEquals("cm", ((Spinner) size.findViewById(R.id.project_diary_facts_fabrics_width_unit)).getSelectedItem());

        // Deleting takes three steps: the row's menu, the remove choice, then a confirm in a
        // platform android.app.AlertDialog rather than the appcompat kind.
        row.findViewById(R.id.project_item_delete_or_change_state).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.project_dialog_remove_item_remove).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.filteredProjects.size());
        // Without this sync the delete would stay local, and the backend would still list the
        // project.
        runStartedSyncs();
        assertFalse(backendProjects("Anna").contains("Summer skirt"));
    }
}
