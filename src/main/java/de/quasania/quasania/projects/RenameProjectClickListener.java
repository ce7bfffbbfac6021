/*
 * Applies the text from the rename dialog's Apply button. The trimmed input, or the current name
 * when the input is blank, is looked up with SyncManager.findProject together with the project's
 * identifier. A hit shows a non-cancelable warning whose OK listener gets the item layout.
 * Otherwise the name is set, a new version token generated and the project saved. The list is then
 * reloaded, refiltered and recounted, the activity notified and the actions dialog dismissed.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.widget.RelativeLayout;

import app.sync.SyncManager;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import adapters.RelayClickListener;

public final class RenameProjectClickListener implements DialogInterface.OnClickListener {
    public final Project project;
    public final RelativeLayout layout;
    public final NoMultipleWhitespacesNoIllegalEditText nameField;
    public final AlertDialog dialog;
    public final ProjectListAdapter listFragment;

    public RenameProjectClickListener(ProjectListAdapter listFragment, NoMultipleWhitespacesNoIllegalEditText nameEditText,
                                      Project project, RelativeLayout relativeLayout, AlertDialog projectActionsDialog) {
        this.listFragment = listFragment;
        this.nameField = nameEditText;
        this.project = project;
        this.layout = relativeLayout;
        this.dialog = projectActionsDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ProjectListAdapter adapter = this.listFragment;

        final NoMultipleWhitespacesNoIllegalEditText nameEditText = this.nameField;
        final Project project = this.project;
        RelativeLayout layout = this.layout;
        AlertDialog projectActionsDialog = this.dialog;
        String nameString = nameEditText.getText().toString().trim();

        // A blank entry keeps the old name: "   " trims to "", becomes project.getName(), and that
        // name is also written back into the field.
        if (nameString.length() == 0) {
            nameString = project.getName();
            nameEditText.setText(project.getName());
        }
        boolean isDuplicateName = SyncManager.getInstance().findProject(nameString, project.getIdentifier()) != null;

        // On a duplicate nothing is saved and the actions dialog is left open.
        if (isDuplicateName) {
            AlertDialogBuilder warningDialog = new AlertDialogBuilder(adapter.getContext());
            warningDialog.setTitle(R.string.project_error_same_name_warning_title);
            warningDialog.setMessage(R.string.project_error_same_name_warning_message);
            warningDialog.setCancelable(false);

            RelayClickListener relayForOkClick = new RelayClickListener(layout, 8);
            warningDialog.setPositiveButton(R.string.ok_button, relayForOkClick);

            warningDialog.show();
        }

        if (!isDuplicateName) {
            project.setName(nameString);
            project.generateVersionToken();
            SyncManager.getInstance().saveProject(project, false, null);
            int selectedPosition = ProjectListFragment.DEFAULT_ORDER;

            ProjectListFragment fragment = adapter.fragment;

            fragment.reloadProjects(false, false);
            // Here filtering runs before the count update, the reverse of the order used in
            // ProjectActionClickListener.
            fragment.filterProjects();
            fragment.updateCountText();
            fragment.notifyActivityProjectsChanged();

            projectActionsDialog.dismiss();
        }
    }
}
