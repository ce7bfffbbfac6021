/*
 * Opens a name-entry dialog from a project list item's menu: action 0 renames the project, any
 * other action copies it. Both paths build a non-cancelable dialog holding a
 * NoMultipleWhitespacesNoIllegalEditText in a padded layout, capped at 50 characters. The positive
 * button gets a listener holding the field, the project, the item layout and the menu dialog. The
 * negative button gets a DialogCancelListener holding the menu dialog. A failure while building is
 * logged and no dialog appears.
 */
package de.quasania.quasania.projects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.sync.AppUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.DialogCancelListener;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;

public final class ProjectMenuClickListener implements View.OnClickListener {
    public final ProjectListAdapter listFragment;
    public final Project project;
    public final RelativeLayout layout;
    public final AlertDialog dialog;
    public final int action;

    public ProjectMenuClickListener(ProjectListAdapter listFragment, Project project,
                                    RelativeLayout layout, AlertDialog dialog, int action) {
        this.action = action;
        this.listFragment = listFragment;
        this.project = project;
        this.layout = layout;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ProjectListAdapter context = this.listFragment;
        Project project = this.project;
        switch (action) {
            case 0:
                RelativeLayout layout2 = this.layout;
                AlertDialog dialog2 = this.dialog;
                ProjectListFragment fragment2 = context.fragment;

                try {
                    AlertDialogBuilder renameProjectDialog = new AlertDialogBuilder(context.getContext());
                    renameProjectDialog.setTitle(R.string.project_list_rename_item_title);
                    renameProjectDialog.setMessage(R.string.project_list_rename_item_text);
                    // Not cancelable, so only the two buttons close this dialog.
                    renameProjectDialog.setCancelable(false);

                    NoMultipleWhitespacesNoIllegalEditText newName2 = new NoMultipleWhitespacesNoIllegalEditText(fragment2.getActivity());
                    // Emojis are enabled for renaming; the copy path makes no such call.
                    newName2.setAllowEmojis(true);
                    newName2.setHint(project.getName());
                    // The field starts with the current name as both text and hint. If the user
                    // clears it, RenameProjectClickListener falls back to the old name.
                    newName2.setText(project.getName());
                    newName2.setMaxLength(50);

                    ViewGroup relativeLayout2 = AppUtils.getInstance().createPaddedLayout(fragment2.getActivity());
                    relativeLayout2.addView(newName2);

                    renameProjectDialog.setView(relativeLayout2);

                    renameProjectDialog.setPositiveButton(R.string.apply_button, new RenameProjectClickListener(context, newName2, project, layout2, dialog2));
                    // DialogCancelListener receives the menu dialog with 4 here and with 3 in the
                    // copy path.
                    renameProjectDialog.setNegativeButton(R.string.cancel_button, new DialogCancelListener(dialog2, 4));
                    renameProjectDialog.show();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }

                return;
            default:
                RelativeLayout layout = this.layout;
                AlertDialog dialog = this.dialog;
                ProjectListFragment fragment = context.fragment;

                try {
                    AlertDialogBuilder copyProjectDialog = new AlertDialogBuilder(context.getContext());
                    copyProjectDialog.setTitle(R.string.project_list_copy_item_title);
                    copyProjectDialog.setMessage(R.string.project_list_copy_item_text);
                    copyProjectDialog.setCancelable(false);

                    // The suggestion is a localized format containing the old name. If the result
                    // is longer than the 50-character field limit, the plain old name is suggested
                    // instead. For example, if formatting turns a 48-character name into 53
                    // characters, the 48-character name is used.
                    String suggestedName = String.format(fragment.getString(R.string.project_list_copy_item_name_suggestion), project.getName());

                    if (suggestedName.length() > 50) {
                        suggestedName = project.getName();
                    }

                    NoMultipleWhitespacesNoIllegalEditText newName = new NoMultipleWhitespacesNoIllegalEditText(fragment.getActivity());
                    // Only a hint is set, so the field starts empty. suggestedName is also passed
                    // to the positive button's listener as a separate argument.
                    newName.setHint(suggestedName);
                    newName.setMaxLength(50);

                    ViewGroup relativeLayout = AppUtils.getInstance().createPaddedLayout(fragment.getActivity());
                    relativeLayout.addView(newName);

                    copyProjectDialog.setView(relativeLayout);

                    copyProjectDialog.setPositiveButton(R.string.copy_button, new com.facebook.login.c_2(context, newName, suggestedName, layout, project, dialog, 2));
                    copyProjectDialog.setNegativeButton(R.string.cancel_button, new DialogCancelListener(dialog, 3));
                    copyProjectDialog.show();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }

                return;
        }
    }
}
