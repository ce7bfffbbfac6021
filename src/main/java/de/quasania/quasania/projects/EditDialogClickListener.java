/*
 * Handles the confirm click for two different edit flows, chosen by kind. Kind 0 saves the edited
 * title and info of a project section and closes its dialog. Any other kind opens a month/year
 * picker for a sewing history question on the user profile, but first blocks it when the parent
 * question is still unanswered. The constructor takes untyped objects that each branch casts to
 * the types it needs. These casts sit outside any try, so arguments of the wrong type throw
 * straight out of onClick.
 */
package de.quasania.quasania.projects;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.user.SewingDateEditListener;
import de.quasania.quasania.user.SewingHistoryItem;
import de.quasania.quasania.user.SewingHistoryQuestion;
import de.quasania.quasania.user.UserProfileFragment;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import androidx.appcompat.app.AlertDialog;
import app.views.MonthYearPickerDialog;
import app.log.AppResourceHolder;

import java.util.HashMap;

/**
 * The field view is shadowed by onClick's parameter, which is why the branches read this.view.
 */
public final class EditDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object primary;
    public final Object secondary;
    public final TextView view;
    /**
     * Typed as KeyEvent.Callback so it can hold either an AlertDialog (kind 0) or an EditText
     * (other kinds), because both implement that interface.
     */
    public final KeyEvent.Callback callback;

    public EditDialogClickListener(Object target, Object primary, Object secondary, TextView view, KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.primary = primary;
        this.secondary = secondary;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // kind 0 expects: target a ProjectSectionView, primary the title field, secondary
                // the primary-info field, view the secondary-info field, and callback the
                // AlertDialog.
                ProjectSectionView section = (ProjectSectionView) target;
                EditText titleText = (EditText) primary;
                EditText primaryText = (EditText) secondary;
                EditText secondaryText = (EditText) this.view;
                AlertDialog dialog = (AlertDialog) callback;
                boolean validationNeeded;
                try {
                    // The title is trimmed before the check, so a title made only of spaces counts
                    // as missing.
                    validationNeeded = (TextUtils.isEmpty(titleText.getText().toString().trim()));
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    dialog.dismiss();
                    return;
                }
                ProjectFragment fragment = section.projectFragment;
                try {
                    if (validationNeeded) {
                        // the dialog stays open until a title is entered
                        Toast.makeText(fragment.requireContext(), R.string.project_section_basic_info_missing_title, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // All three values are stored trimmed, and the header is refreshed only after
                    // all of them are set.
                    section.title = titleText.getText().toString().trim();
                    section.primaryInfo = primaryText.getText().toString().trim();
                    section.secondaryInfo = secondaryText.getText().toString().trim();
                    section.updateHeader();
                    // Sections of type 1 also refresh the fragment's pattern infos and, when it
                    // exists, the summary section's pattern info.
                    if (section.sectionType == 1) {
                        fragment.updatePatternInfos();
                        ProjectSectionView summarySection = fragment.summarySection;
                        if (summarySection != null) {
                            summarySection.updatePatternInfo();
                        }
                    }
                    // On success and on an exception alike the dialog is closed. An exception
                    // partway through can leave some fields already written.
                    dialog.dismiss();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    dialog.dismiss();
                }
                return;
            }
            // Here target is the profile fragment, primary the question, secondary the history
            // items keyed by question id, view the date button and callback the answer text.
            default: {
                UserProfileFragment fragment = (UserProfileFragment) target;
                SewingHistoryQuestion question = (SewingHistoryQuestion) primary;
                HashMap historyItems = (HashMap) secondary;
                Button button = (Button) this.view;
                NoMultipleWhitespacesNoIllegalEditText text = (NoMultipleWhitespacesNoIllegalEditText) callback;
                // Starts true and is cleared only when the parent question is found unanswered.
                boolean openPicker = true;
                try {
                    // Only questions with a parent are checked; top-level questions open the
                    // picker directly.
                    if (question.getParent() != null) {
                        HashMap answerFields = fragment.questionAnswerFieldsById;
                        HashMap buttons = fragment.questionButtonsById;
                        boolean validationNeeded;
                        try {
                            // The parent counts as unanswered in three cases: its visible text
                            // field is empty; or its visible date button lacks date parts with
                            // exactly two entries; or it is a mid-group type with its box
                            // unchecked, or a late-group type with its box checked.
                            if (((EditText) answerFields.get(question.getParent())).getVisibility() == View.VISIBLE
                                    && TextUtils.isEmpty(((EditText) answerFields.get(question.getParent())).getText().toString().trim())) {
                                validationNeeded = true;
                            } else if (((Button) buttons.get(question.getParent())).getVisibility() == View.VISIBLE
                                    && (!fragment.questionDatePartsById.containsKey(question.getParent())
                                    || ((Integer[]) fragment.questionDatePartsById.get(question.getParent())).length != 2)) {
                                validationNeeded = true;
                            } else {
                                HashMap types = fragment.questionTypesById;
                                HashMap checkBoxes = fragment.questionCheckBoxesById;
                                validationNeeded = (SewingHistoryQuestion.isMidGroup((Integer) types.get(question.getParent()))
                                        && !((CheckBox) checkBoxes.get(question.getParent())).isChecked())
                                        || (SewingHistoryQuestion.isLateGroup((Integer) types.get(question.getParent()))
                                        && ((CheckBox) checkBoxes.get(question.getParent())).isChecked());
                            }
                        } catch (NullPointerException ex) {
                            // missing views of the parent question do not block the date picker
                            validationNeeded = false;
                        }
                        if (validationNeeded) {
                            try {
                                // The toast is followed by a scroll to the parent's text field, or
                                // to its date button if it has no text field.
                                fragment.showToast(R.string.user_account_edit_reply_to_parent_answer_first, Toast.LENGTH_LONG);
                                if (answerFields.containsKey(question.getParent())) {
                                    fragment.scrollToView((View) answerFields.get(question.getParent()));
                                } else if (buttons.containsKey(question.getParent())) {
                                    fragment.scrollToView((View) buttons.get(question.getParent()));
                                }
                            } catch (NullPointerException ignored) {
                            }
                            openPicker = false;
                        }
                    }
                    if (openPicker) {
                        MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
                        // The picker is pre-filled with the stored year and month when a history
                        // item exists for the question. A missing item or a null part leaves the
                        // picker's own defaults.
                        if (historyItems.containsKey(question.getId()) && ((SewingHistoryItem) historyItems.get(question.getId())).getDateYear() != null) {
                            monthYearPickerDialog.selectedYear = ((SewingHistoryItem) historyItems.get(question.getId())).getDateYear().intValue();
                        }
                        if (historyItems.containsKey(question.getId()) && ((SewingHistoryItem) historyItems.get(question.getId())).getDateMonth() != null) {
                            monthYearPickerDialog.selectedMonth = ((SewingHistoryItem) historyItems.get(question.getId())).getDateMonth().intValue();
                        }
                        // The listener receives the fragment, button, question and text so it can
                        // apply the chosen date.
                        monthYearPickerDialog.dateSetListener = new SewingDateEditListener(fragment, button, question, text);
                        // The question id is appended to the tag, so each question's picker has
                        // its own tag.
                        monthYearPickerDialog.show(fragment.getActivity().getSupportFragmentManager(), "MonthYearPickerDialog" + question.getId());
                    }
                } catch (Exception ex) {
                    // Any failure, including a null activity, is only logged, and no picker
                    // appears.
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            }
        }
    }
}
