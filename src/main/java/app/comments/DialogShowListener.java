/*
 * Attaches the click handlers of an AlertDialog's buttons once it is shown, because getButton
 * returns the buttons only after the dialog has been created. Replacing a button's listener stops
 * the built-in dismiss on click, so DialogButtonClickListener decides when the dialog closes and
 * can keep it open after invalid input. Kind 0 serves comment editing and sets the positive button
 * only. Kind 1 serves market filters and sets both buttons. The fields hold either set of objects
 * and are cast back in onShow.
 */
package app.comments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.views.LightFontTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.RegularFontTextView;

import app.dialog.DialogDismissClickListener;
import app.log.AppResourceHolder;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object context;
    public final AlertDialog dialog;
    /**
     * Object because it holds an EditText for market filters and a Comment for editing.
     */
    public final Object inputB;
    public final TextView inputA;
    public final TextView inputC;
    public final View inputD;

    /**
     * Field order differs from parameter order: daysET goes into inputB and distanceFilterCB into
     * inputC, which is the layout the default branch casts.
     */
    public DialogShowListener(CheckBox daysFilterCB, CheckBox distanceFilterCB, EditText daysET, SeekBar distanceSB, AlertDialog dialog, MarketFinderActivity parent) {
        this.kind = 1;
        this.context = parent; // MarketFinderActivity
        this.dialog = dialog;
        this.inputA = daysFilterCB;
        this.inputB = daysET;
        this.inputC = distanceFilterCB;
        this.inputD = distanceSB;
    }

    public DialogShowListener(CommentListFragment fragment, NoMultipleWhitespacesNoIllegalEditText editText, Comment comment, AlertDialog dialog, LightFontTextView lightTV, RegularFontTextView regularTV) {
        this.kind = 0;
        this.context = fragment;
        this.inputA = editText;
        this.inputB = comment;
        this.dialog = dialog;
        this.inputC = lightTV;
        this.inputD = regularTV;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                CommentListFragment fragment = (CommentListFragment) this.context;
                NoMultipleWhitespacesNoIllegalEditText editText = (NoMultipleWhitespacesNoIllegalEditText) this.inputA;
                Comment comment = (Comment) this.inputB;
                AlertDialog alert = this.dialog;
                LightFontTextView lightTV = (LightFontTextView) this.inputC;
                RegularFontTextView regularTV = (RegularFontTextView) this.inputD;

                // This reads the button from the dialog passed in rather than the stored one. The
                // two are the same when this listener is set on that dialog, as
                // EditCommentClickListener does.
                final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Arguments follow the general constructor's order, so the comment lands in input2
                // and the alert in dialog, matching the casts in its case 0.
                positiveButton.setOnClickListener(new DialogButtonClickListener(fragment, editText, comment, alert, lightTV, regularTV, 0));
                break;
            }
            default: {
                MarketFinderActivity activity = (MarketFinderActivity) this.context;
                AlertDialog dialog2 = this.dialog;
                CheckBox daysFilterCB = (CheckBox) this.inputA;
                EditText daysET = (EditText) this.inputB;
                CheckBox distanceFilterCB = (CheckBox) this.inputC;
                SeekBar distanceSB = (SeekBar) this.inputD;

                // Only this branch catches failures: an exception while attaching the handlers is
                // logged and a short toast is shown.
                try {
                    final Button positiveButton = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new DialogButtonClickListener(daysFilterCB, distanceFilterCB, daysET, distanceSB, dialog2, activity));

                    final Button negativeButton = dialog2.getButton(AlertDialog.BUTTON_NEGATIVE);
                    // The negative button is also replaced, so cancelling goes through
                    // DialogDismissClickListener.
                    negativeButton.setOnClickListener(new DialogDismissClickListener(dialog2, 17));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    Toast.makeText(activity, R.string.fail_error_try_again, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
