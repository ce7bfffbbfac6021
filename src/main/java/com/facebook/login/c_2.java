/*
 * Handles the confirm button of the copy dialog for a note or a project. The typed name is trimmed
 * and falls back to the suggested name, then checked against existing items. A clash opens a
 * warning that can only be closed with OK, and that click is relayed to the dialog layout.
 * Otherwise a note is copied through SyncManager, while a project is rebuilt with its fields and
 * its sections copied by serialization, then saved. After saving, the owning fragment reloads,
 * refilters and updates its texts before the actions dialog is dismissed. An exception is logged
 * and stops the copy at the step where it occurred.
 */
package com.facebook.login;

import android.content.DialogInterface;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import adapters.RelayClickListener;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.NoteListAdapter;
import de.quasania.quasania.notes.NoteListFragment;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectListAdapter;
import de.quasania.quasania.projects.ProjectListFragment;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

/**
 * Copy button of the copy dialogs, chosen by kind: 1 copies a note (holder is its list adapter),
 * 2 copies a project (holder is the project list adapter). An empty name field takes the
 * suggested name. A name already in use shows a warning and leaves the dialog open; otherwise the
 * copy is saved, the list reloaded and the item's actions dialog closed.
 */
public final class c_2 implements DialogInterface.OnClickListener {

    /**
     * 1 copies a note; every other value copies a project.
     */
    public final int kind;
    public final Object holder;
    public final NoMultipleWhitespacesNoIllegalEditText nameInput;
    public final String suggestedName;
    public final RelativeLayout layout;
    /**
     * The note or project being copied, matching kind.
     */
    public final Object source;
    /**
     * This is a different dialog from the clicked one and is dismissed only after a successful
     * copy.
     */
    public final AlertDialog dialog;

    public c_2(Object holder, NoMultipleWhitespacesNoIllegalEditText nameInput, String suggestedName,
               RelativeLayout layout, Object source, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.nameInput = nameInput;
        this.suggestedName = suggestedName;
        this.layout = layout;
        this.source = source;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // Example: "  Skirt  " becomes "Skirt", while a field of only spaces becomes empty and
            // takes suggestedName.
            String name = nameInput.getText().toString().trim();
            if (name.length() == 0) {
                name = suggestedName;
            }
            if (kind == 1) {
                copyNote(name);
            } else {
                copyProject(name);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    private void copyNote(String name) {
        NoteListAdapter adapter = (NoteListAdapter) holder;
        NoteListFragment fragment = adapter.fragment;
        // The lookup uses the fragment's listMode; a non-null result counts as the name being
        // taken.
        if (SyncManager.getInstance().findNote(name, fragment.listMode, null) != null) {
            warnSameName(adapter.getContext(), R.string.my_sewing_supplies_error_same_name_warning_title,
                    R.string.my_sewing_supplies_error_same_name_warning_message, 5);
            return;
        }
        // The copy is stored before the reload so that the reloaded list contains it.
        SyncManager.getInstance().copyNote((Note) source, name);
        fragment.reloadNotes(false);
        fragment.updateStatusText();
        fragment.applyFilter();
        dialog.dismiss();
    }

    private void copyProject(String name) throws Exception {
        ProjectListAdapter adapter = (ProjectListAdapter) holder;
        Project project = (Project) source;
        if (SyncManager.getInstance().findProject(name, null) != null) {
            warnSameName(adapter.getContext(), R.string.project_error_same_name_warning_title,
                    R.string.project_error_same_name_warning_message, 8);
            return;
        }
        // The copy gets a fresh identifier and is not published; fields and sections are copied.
        Project copy = new Project(project.getDirectory(), AppUtils.getInstance().randomString(16, false), null, name,
                project.getState(), project.getPageCount(), project.getGenderCategory(), false, null);
        // The copy gets a field map of its own, but its values are the same objects as the
        // source's. A null value in the source map makes ConcurrentHashMap throw, and onClick's
        // catch logs it.
        if (project.getFields() != null) {
            copy.setFields(new ConcurrentHashMap(project.getFields()));
        }
        if (project.getSections() != null) {
            // Each section goes through copyOf, so the two projects share no section object.
            for (ProjectSection section : project.getSections()) {
                copy.addSection(copyOf(section));
            }
        }
        SyncManager.getInstance().saveProject(copy, false, null);
        ProjectListFragment fragment = adapter.fragment;
        // The reload runs first so that filtering and the count work on a list that holds the
        // copy; the activity is told last.
        fragment.reloadProjects(false, false);
        fragment.filterProjects();
        fragment.updateCountText();
        fragment.notifyActivityProjectsChanged();
        dialog.dismiss();
    }

    /** A section of its own for the copy, so that editing one project leaves the other as it is. */
    private static ProjectSection copyOf(ProjectSection section) throws Exception {
        // Writes the section to bytes and reads it back. The section and everything it references
        // must be Serializable, otherwise the exception reaches onClick's catch and the project is
        // not saved.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(section);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (ProjectSection) in.readObject();
        }
    }

    /**
     * The warning cannot be cancelled. Its OK click goes to a RelayClickListener on layout with
     * relayCode, which is 5 for notes and 8 for projects.
     */
    private void warnSameName(android.content.Context context, int titleId, int messageId, int relayCode) {
        AlertDialogBuilder warning = new AlertDialogBuilder(context);
        warning.setTitle(titleId);
        warning.setMessage(messageId);
        warning.setCancelable(false);
        warning.setPositiveButton(R.string.ok_button, new RelayClickListener(layout, relayCode));
        warning.show();
    }
}
