/*
 * Guards the answer field of one sewing-history question. beforeTextChanged records the text as it
 * stood before each edit. onTextChanged then checks the parent question's answer state and, if the
 * parent is not answered yet, puts that text back and shows a toast. After that check, whether
 * this field is empty decides if the child questions' controls are enabled and drawn normally or
 * disabled and greyed. Every view is looked up through id-keyed maps on the owning
 * UserProfileFragment, and a shared AtomicBoolean can switch the undo off.
 */
package de.quasania.quasania.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppResourceHolder;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SewingAnswerWatcher implements TextWatcher {
    /**
     * Owning fragment; its maps from question id to field, button, checkbox, type, date parts and
     * texts are read, and child views are changed in place through them.
     */
    public final UserProfileFragment form;
    public final NoMultipleWhitespacesNoIllegalEditText editText;
    /**
     * Question this field answers; its id keys the children lookup, and its parent id, when not
     * null, keys every parent lookup.
     */
    public final SewingHistoryQuestion question;
    /**
     * Text before the current change, set in beforeTextChanged; while it is null no undo is done.
     */
    public String previousText;
    /**
     * 0 updates children only when this question also has an entry in questionDatePartsById; any
     * other value updates them without that condition.
     */
    public final int mode;
    /**
     * Shared flag; while it is true the parent check yields false but the undo is skipped, so
     * edits are never reverted.
     */
    public final AtomicBoolean suppressed;

    /**
     * Runs after the text changed: first the parent check and possible undo, then the child
     * update, in that order, so the child update sees the restored text after an undo.
     */
    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        Exception e;
        // Both branches match except for the extra date-parts condition on the child update in
        // mode 0.
        switch (this.mode) {
        case 0:
            try {
                boolean enable;
                boolean parentChecked;
                // The parent counts as answered only when all parts hold: its answer field is
                // hidden or has non-blank text, its button is hidden or its date parts have
                // exactly two entries, a mid-group parent has its checkbox ticked, and a
                // late-group parent has it unticked. For example, a visible parent field holding
                // only spaces trims to empty, so enable is false.
                if (this.question.getParent() != null && !this.suppressed.get() && (this.form.questionAnswerFieldsById.get(this.question.getParent()).getVisibility() != TextView.VISIBLE || !TextUtils.isEmpty(this.form.questionAnswerFieldsById.get(this.question.getParent()).getText().toString().trim())) && (this.form.questionButtonsById.get(this.question.getParent()).getVisibility() != TextView.VISIBLE || this.form.questionDatePartsById.containsKey(this.question.getParent()) && this.form.questionDatePartsById.get(this.question.getParent()).length == 2) && (!SewingHistoryQuestion.isMidGroup(this.form.questionTypesById.get(this.question.getParent())) || this.form.questionCheckBoxesById.get(this.question.getParent()).isChecked()) && (!SewingHistoryQuestion.isLateGroup(this.form.questionTypesById.get(this.question.getParent())) || !this.form.questionCheckBoxesById.get(this.question.getParent()).isChecked())) {
                    enable = true;
                } else {
                    enable = false;
                }
                // Undo the edit while the parent question is not answered yet
                if (this.question.getParent() != null && !this.suppressed.get() && !enable && this.previousText != null) {
                    // The listener is detached around setText so restoring the old text does not
                    // re-enter onTextChanged and overwrite previousText.
                    this.editText.removeTextChangedListener(this);
                    this.editText.setText(this.previousText);
                    this.editText.addTextChangedListener(this);
                    this.form.showToast(R.string.user_account_edit_reply_to_parent_answer_first, Toast.LENGTH_LONG);
                }
                // Children are updated only when this question lists at least one child id and, in
                // this mode, has stored date parts.
                if (this.form.childQuestionIdsByParent.containsKey(this.question.getId()) && this.form.childQuestionIdsByParent.get(this.question.getId()).size() > 0 && this.form.questionDatePartsById.containsKey(this.question.getId())) {
                    // Emptiness uses the raw length, so a single space counts as filled and
                    // enables the children.
                    if (this.editText.getText().length() > 0) {
                        parentChecked = true;
                    } else {
                        parentChecked = false;
                    }
                    if (parentChecked) {
                        for (Integer child : this.form.childQuestionIdsByParent.get(this.question.getId())) {
                            // Each child control is touched only if its map has it and it is
                            // visible; hidden controls keep their enabled state.
                            if (this.form.questionCheckBoxesById.containsKey(child) && this.form.questionCheckBoxesById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionCheckBoxesById.get(child).setEnabled(true);
                            }
                            if (this.form.questionButtonsById.containsKey(child) && this.form.questionButtonsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionButtonsById.get(child).setEnabled(true);
                            }
                            if (this.form.questionAnswerFieldsById.containsKey(child) && this.form.questionAnswerFieldsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionAnswerFieldsById.get(child).setEnabled(true);
                            }
                            // Label, subtitle and date colours are set without a presence check,
                            // so every listed child must have all three views in their maps.
                            this.form.questionLabelsByid.get(child).setTextColor(this.form.getResources().getColor(R.color.colorText));
                            this.form.questionSubtitlesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorText));
                            this.form.questionDatesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorText));
                        }
                    } else {
                        // Empty field: the same visible child controls are disabled and their
                        // texts drawn in colorLightGray.
                        for (Integer child : this.form.childQuestionIdsByParent.get(this.question.getId())) {
                            if (this.form.questionCheckBoxesById.containsKey(child) && this.form.questionCheckBoxesById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionCheckBoxesById.get(child).setEnabled(false);
                            }
                            if (this.form.questionButtonsById.containsKey(child) && this.form.questionButtonsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionButtonsById.get(child).setEnabled(false);
                            }
                            if (this.form.questionAnswerFieldsById.containsKey(child) && this.form.questionAnswerFieldsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionAnswerFieldsById.get(child).setEnabled(false);
                            }
                            this.form.questionLabelsByid.get(child).setTextColor(this.form.getResources().getColor(R.color.colorLightGray));
                            this.form.questionSubtitlesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorLightGray));
                            this.form.questionDatesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorLightGray));
                        }
                    }
                }
            } catch (Exception e2) {
                // Errors are logged through AppResourceHolder and not rethrown; views changed
                // before the error stay changed.
                e = e2;
                AppResourceHolder.getInstance().logException(e);
            }
            break;
        // Any mode other than 0: same steps, but the child update does not need date parts for
        // this question.
        default:
            try {
                boolean enable;
                boolean parentChecked;
                if (this.question.getParent() != null && !this.suppressed.get() && (this.form.questionAnswerFieldsById.get(this.question.getParent()).getVisibility() != TextView.VISIBLE || !TextUtils.isEmpty(this.form.questionAnswerFieldsById.get(this.question.getParent()).getText().toString().trim())) && (this.form.questionButtonsById.get(this.question.getParent()).getVisibility() != TextView.VISIBLE || this.form.questionDatePartsById.containsKey(this.question.getParent()) && this.form.questionDatePartsById.get(this.question.getParent()).length == 2) && (!SewingHistoryQuestion.isMidGroup(this.form.questionTypesById.get(this.question.getParent())) || this.form.questionCheckBoxesById.get(this.question.getParent()).isChecked()) && (!SewingHistoryQuestion.isLateGroup(this.form.questionTypesById.get(this.question.getParent())) || !this.form.questionCheckBoxesById.get(this.question.getParent()).isChecked())) {
                    enable = true;
                } else {
                    enable = false;
                }
                // Undo the edit while the parent question is not answered yet
                if (this.question.getParent() != null && !this.suppressed.get() && !enable && this.previousText != null) {
                    this.editText.removeTextChangedListener(this);
                    this.editText.setText(this.previousText);
                    this.editText.addTextChangedListener(this);
                    this.form.showToast(R.string.user_account_edit_reply_to_parent_answer_first, Toast.LENGTH_LONG);
                }
                if (this.form.childQuestionIdsByParent.containsKey(this.question.getId()) && this.form.childQuestionIdsByParent.get(this.question.getId()).size() > 0) {
                    if (this.editText.getText().length() > 0) {
                        parentChecked = true;
                    } else {
                        parentChecked = false;
                    }
                    if (parentChecked) {
                        for (Integer child : this.form.childQuestionIdsByParent.get(this.question.getId())) {
                            if (this.form.questionCheckBoxesById.containsKey(child) && this.form.questionCheckBoxesById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionCheckBoxesById.get(child).setEnabled(true);
                            }
                            if (this.form.questionButtonsById.containsKey(child) && this.form.questionButtonsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionButtonsById.get(child).setEnabled(true);
                            }
                            if (this.form.questionAnswerFieldsById.containsKey(child) && this.form.questionAnswerFieldsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionAnswerFieldsById.get(child).setEnabled(true);
                            }
                            this.form.questionLabelsByid.get(child).setTextColor(this.form.getResources().getColor(R.color.colorText));
                            this.form.questionSubtitlesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorText));
                            this.form.questionDatesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorText));
                        }
                    } else {
                        for (Integer child : this.form.childQuestionIdsByParent.get(this.question.getId())) {
                            if (this.form.questionCheckBoxesById.containsKey(child) && this.form.questionCheckBoxesById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionCheckBoxesById.get(child).setEnabled(false);
                            }
                            if (this.form.questionButtonsById.containsKey(child) && this.form.questionButtonsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionButtonsById.get(child).setEnabled(false);
                            }
                            if (this.form.questionAnswerFieldsById.containsKey(child) && this.form.questionAnswerFieldsById.get(child).getVisibility() == TextView.VISIBLE) {
                                this.form.questionAnswerFieldsById.get(child).setEnabled(false);
                            }
                            this.form.questionLabelsByid.get(child).setTextColor(this.form.getResources().getColor(R.color.colorLightGray));
                            this.form.questionSubtitlesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorLightGray));
                            this.form.questionDatesById.get(child).setTextColor(this.form.getResources().getColor(R.color.colorLightGray));
                        }
                    }
                }
            } catch (Exception e3) {
                e = e3;
                AppResourceHolder.getInstance().logException(e);
            }
            break;
        }
    }

    /**
     * Both modes store the full pre-change text; during an undo the listener is detached, so the
     * restored value is kept.
     */
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        switch (this.mode) {
        case 0:
            this.previousText = sequence.toString();
            break;
        default:
            this.previousText = sequence.toString();
            break;
        }
    }

    /**
     * previousText starts as null, so nothing can be undone before the first beforeTextChanged
     * call.
     */
    public SewingAnswerWatcher(UserProfileFragment form, SewingHistoryQuestion question, AtomicBoolean suppressed, NoMultipleWhitespacesNoIllegalEditText editText, int mode) {
        this.mode = mode;
        this.previousText = null;
        this.form = form;
        this.question = question;
        this.suppressed = suppressed;
        this.editText = editText;
    }

    /**
     * Nothing happens here; all checks run in the two earlier callbacks.
     */
    @Override
    public final void afterTextChanged(Editable sequence) {
    }
}
