/*
 * Handles taps on the note screens with one action code fixed when the listener is created. The
 * default action opens the measuring help for a size field, action 1 opens a linked project, and
 * action 0 starts creating a directory in the directory chooser. For action 0 either a dialog
 * about the directory feature is shown, or a name dialog whose OK button hands the typed name to
 * NoteDialogConfirmListener with action 0. Target and argument are untyped and are cast to the
 * types each action expects.
 */
package de.quasania.quasania.notes;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.DialogActionListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.ui.DirectoryAdapter;

import de.quasania.quasania.R;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.SwipableProjectActivity;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.io.Serializable;

public final class NoteNavigationClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Serializable argument;

    public NoteNavigationClickListener(Object target, Serializable argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        Serializable serializable = this.argument;
        Object object = this.target;
        switch (this.action) {
            default: {
                // For the default action, the target must be a SizeNoteFragment and the argument the name
                // of the field whose measuring help is shown.
                SizeNoteFragment fragment = (SizeNoteFragment) object;
                String field = (String) serializable;
                Intent intent = new Intent(fragment.getActivity(), HowtoMeasureActivity.class);
                intent.putExtra("field", field);
                fragment.startActivity(intent);
                return;
            }
            case 1: {
                // Action 1 opens the project in the swipeable project viewer by its identifier;
                // failures are only logged.
                NoteWithPhotosFragment fragment = (NoteWithPhotosFragment) object;
                Project project = (Project) serializable;
                try {
                    Intent intent = new Intent(fragment.getActivity(), SwipableProjectActivity.class);
                    intent.putExtra("projectId", project.getIdentifier());
                    fragment.startActivity(intent);
                    return;
                }
                catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            case 0: {
                DirectoryAdapter adapter = (DirectoryAdapter) object;
                String parentDir = (String) serializable;
                ChooseOrCreateDirectoryActivity activity = (ChooseOrCreateDirectoryActivity) adapter.activity;
                // When noDirectories is set, only a dialog about directory management is shown,
                // and no name is asked for.
                if (activity.noDirectories) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(adapter.getContext());
                    alertDialogBuilder.setTitle(R.string.sewing_supply_directory_management_supporter_special_dialog_title);
                    alertDialogBuilder.setMessage(R.string.sewing_supply_directory_management_supporter_special_dialog_text);
                    alertDialogBuilder.setPositiveButton(R.string.learn_more, new com.facebook.login.d_2(3, adapter));
                    alertDialogBuilder.setNegativeButton(R.string.cancel_button, null);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.show();
                    return;
                }
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(adapter.getContext());
                alertDialogBuilder.setTitle(R.string.my_sewing_supplies_create_directory_title);
                alertDialogBuilder.setMessage(R.string.my_sewing_supplies_create_directory_text);
                // Not cancelable, so only the OK or Cancel buttons close the dialog.
                alertDialogBuilder.setCancelable(false);
                // The typed name is read by NoteDialogConfirmListener when OK is pressed; emojis
                // are allowed in directory names.
                NoMultipleWhitespacesNoIllegalEditText editText = new NoMultipleWhitespacesNoIllegalEditText(adapter.getContext());
                editText.setAllowEmojis(true);
                ViewGroup group = AppUtils.getInstance().createPaddedLayout(activity);
                group.addView(editText);
                alertDialogBuilder.setView(group);
                // Action 0 checks the name, builds the path under parentDir and adds it to the
                // chooser's list.
                alertDialogBuilder.setPositiveButton(R.string.ok_button, new NoteDialogConfirmListener(adapter, editText, parentDir, 0));
                alertDialogBuilder.setNegativeButton(R.string.cancel_button, new DialogActionListener(6));
                alertDialogBuilder.show();
                return;
            }
        }
    }
}
