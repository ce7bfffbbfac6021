/*
 * Handles a date picked for a sewing-history question that also has a text answer. It writes month
 * and year on the question's button and stores [year, month] under the question id in
 * questionDatePartsById, which ParentAnswerFocusListener checks for two parts. If the text answer
 * is non-empty, it then unlocks each of the question's children listed in
 * childQuestionIdsByParent: it enables each child's visible checkbox, date button and answer
 * field, and sets the normal text colour on its label, subtitle and date.
 */
package de.quasania.quasania.user;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

public final class SewingDateEditListener implements DatePickerDialog.OnDateSetListener {
    
    public final UserProfileFragment fragment;
    public final Button dateButton;
    public final SewingHistoryQuestion question;
    public final NoMultipleWhitespacesNoIllegalEditText editText;
    
    public SewingDateEditListener(final UserProfileFragment fragment,
                                  final Button dateButton,
                                  final SewingHistoryQuestion question,
                                  final NoMultipleWhitespacesNoIllegalEditText editText
    ) {
        
        this.fragment = fragment;
        this.dateButton = dateButton;
        this.question = question;
        this.editText = editText;
        
    }
    
    @Override
    public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        
        try {
            
            // The day argument is dropped; only month and year are shown and stored, with month
            // first on the button and year first in the array.
            dateButton.setText(AppUtils.getInstance().twoDigits(month) + " / " + year);
            fragment.questionDatePartsById.put(question.getId(), new Integer[]{
                year, month
            });
            
        } catch (Exception e) {
            
            AppResourceHolder.getInstance().logException(e);
            // If the date cannot be shown or stored, the method returns early and the children
            // stay locked.
            return;
            
        }
        
        try {
            
            // Child questions are unlocked once the date and the text are given
            if (fragment.childQuestionIdsByParent.containsKey(question.getId()) &&
                    fragment.childQuestionIdsByParent.get(question.getId()).size() > 0 &&
                    editText.getText().toString().length() > 0) {
                
                for (final Integer questionId : fragment.childQuestionIdsByParent.get(question.getId())) {
                    
                    try {
                        
                        // Each input is enabled only if it is already visible, so hidden inputs
                        // stay disabled.
                        if (fragment.questionCheckBoxesById.containsKey(questionId) && fragment.questionCheckBoxesById.get(
                                                                                              questionId)
                                                                                          .getVisibility() == View.VISIBLE) {
                            
                            fragment.questionCheckBoxesById.get(questionId).setEnabled(true);
                            
                        }
                        
                        if (fragment.questionButtonsById.containsKey(questionId) && fragment.questionButtonsById.get(
                                                                                            questionId)
                                                                                        .getVisibility() == View.VISIBLE) {
                            
                            fragment.questionButtonsById.get(questionId).setEnabled(true);
                            
                        }
                        
                        if (fragment.questionAnswerFieldsById.containsKey(questionId) &&
                                fragment.questionAnswerFieldsById.get(questionId).getVisibility() == View.VISIBLE) {
                            
                            fragment.questionAnswerFieldsById.get(questionId).setEnabled(true);
                            
                        }
                        
                        // These three lookups have no containsKey guard. A child missing from any
                        // of them throws, and the catch below handles it.
                        fragment.questionLabelsByid.get(questionId)
                            .setTextColor(fragment.getResources().getColor(R.color.colorText));
                        fragment.questionSubtitlesById.get(questionId)
                            .setTextColor(fragment.getResources().getColor(R.color.colorText));
                        fragment.questionDatesById.get(questionId).setTextColor(fragment.getResources().getColor(R.color.colorText));
                        
                    } catch (final Exception e) {
                        
                        AppResourceHolder.getInstance().logException(e);
                        // A failure on one child stops the loop, so the children after it stay
                        // locked until a date is set again.
                        break;
                        
                    }
                    
                }
                
            }
            
        } catch (final Exception e) {
            
            // Catches failures in the guard itself, such as a null child list or null text.
            AppResourceHolder.getInstance().logException(e);
            
        }
        
    }
    
}
