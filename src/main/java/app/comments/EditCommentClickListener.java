/*
 * When clicked while online, opens the comment edit dialog: a multi-line field pre-filled with the
 * comment's current text inside a padded layout, plus save and cancel buttons. The save button
 * gets no listener here. DialogShowListener attaches DialogButtonClickListener when the dialog
 * shows, so failed validation does not close the dialog. The two text views are passed along so a
 * successful update can refresh the comment as displayed.
 */
package app.comments;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.views.LightFontTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.RegularFontTextView;

import app.dialog.DialogActionListener;
import app.sync.AppUtils;

public final class EditCommentClickListener implements DialogInterface.OnClickListener {
    public final LightFontTextView lightView;
    public final RegularFontTextView regularView;
    public final CommentListFragment fragment;
    public final Comment comment;

    public EditCommentClickListener(CommentListFragment fragment, Comment comment, LightFontTextView lightTV, RegularFontTextView regularTV) {
        this.fragment = fragment;
        this.comment = comment;
        this.lightView = lightTV;
        this.regularView = regularTV;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        LightFontTextView finalLightTV = this.lightView;
        RegularFontTextView finalRegularTV = this.regularView;

        if (AppUtils.getInstance().isOnline()) {
            NoMultipleWhitespacesNoIllegalEditText editText = new NoMultipleWhitespacesNoIllegalEditText(fragment.getContext());
            editText.setAllowEmojis(true);
            editText.setText(comment.getText());
            // The field shows between 2 and 6 lines, and longer text scrolls inside it.
            editText.setMinLines(2);
            editText.setMaxLines(6);
            editText.setSingleLine(false);
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            ViewGroup container = AppUtils.getInstance().createPaddedLayout(fragment.getActivity());
            container.addView(editText);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getContext());
            alertDialogBuilder.setTitle(R.string.edit_comment_dialog_title);
            // Not cancelable, so only the buttons close the dialog and a tap outside does not lose
            // the edit.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(container);
            alertDialogBuilder.setPositiveButton(R.string.save_button, null); // will override behavior in the showListener
            alertDialogBuilder.setNegativeButton(R.string.cancel_button, new DialogActionListener(2));
            // create() rather than show(), so the show listener is attached before the first show
            // and sees the buttons.
            AlertDialog alert = alertDialogBuilder.create();
            alert.setOnShowListener(new DialogShowListener(fragment, editText, comment, alert, finalLightTV, finalRegularTV));
            alert.show();
        } else {
            Toast.makeText(fragment.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
        }
    }
}
