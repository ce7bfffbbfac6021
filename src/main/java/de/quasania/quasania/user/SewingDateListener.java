/*
 * Date-only counterpart of SewingDateEditListener. On a picked date it writes month and year on
 * the question's button, records [year, month] in questionDatePartsById, and unlocks every child
 * listed in childQuestionIdsByParent with no need for a text answer.
 */
package de.quasania.quasania.user;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import de.quasania.quasania.R;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

public final class SewingDateListener implements DatePickerDialog.OnDateSetListener {

	public final UserProfileFragment fragment;
	public final Button dateButton;
	public final SewingHistoryQuestion question;
	
	public SewingDateListener(final UserProfileFragment fragment, final Button dateButton, final SewingHistoryQuestion question) {
		
		this.fragment = fragment;
		this.dateButton = dateButton;
		this.question = question;
		
	}
	
	@Override
	public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {
		
		try {
			
			// The day is dropped; the button shows month then year, and the array holds year at
			// index 0 and month at index 1.
			dateButton.setText(AppUtils.getInstance().twoDigits(month) + " / " + year);
			fragment.questionDatePartsById.put(question.getId(), new Integer[]{
				year, month
			});
			
		} catch (final Exception e) {
			
			AppResourceHolder.getInstance().logException(e);
			// The early return keeps children locked when the date could not be recorded.
			return;
			
		}
		
		try {
			
			// Child questions are unlocked once the date is given
			if (fragment.childQuestionIdsByParent.containsKey(question.getId()) &&
					fragment.childQuestionIdsByParent.get(question.getId()).size() > 0) {
				
				for (final Integer childQuestionId : fragment.childQuestionIdsByParent.get(question.getId())) {
					
					try {
						
						// Only inputs that are already visible are enabled; hidden ones keep their
						// disabled state.
						if (fragment.questionCheckBoxesById.containsKey(childQuestionId) &&
								fragment.questionCheckBoxesById.get(childQuestionId).getVisibility() == View.VISIBLE) {
							
							fragment.questionCheckBoxesById.get(childQuestionId).setEnabled(true);
							
						}
						
						if (fragment.questionButtonsById.containsKey(childQuestionId) &&
								fragment.questionButtonsById.get(childQuestionId).getVisibility() == View.VISIBLE) {
							
							fragment.questionButtonsById.get(childQuestionId).setEnabled(true);
							
						}
						
						if (fragment.questionAnswerFieldsById.containsKey(childQuestionId) &&
								fragment.questionAnswerFieldsById.get(childQuestionId).getVisibility() == View.VISIBLE) {
							
							fragment.questionAnswerFieldsById.get(childQuestionId).setEnabled(true);
							
						}
						
						// The label, subtitle and date lookups are unguarded, so a missing entry
						// throws into the catch below.
						fragment.questionLabelsByid.get(childQuestionId).setTextColor(
								fragment.getResources().getColor(R.color.colorText));
						fragment.questionSubtitlesById.get(childQuestionId).setTextColor(
								fragment.getResources().getColor(R.color.colorText));
						fragment.questionDatesById.get(childQuestionId).setTextColor(
								fragment.getResources().getColor(R.color.colorText));
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						// The break ends unlocking at the first child that fails, leaving the rest
						// as they were.
						break;
						
					}
					
				}
				
			}
			
		} catch (final Exception e) {
			
			AppResourceHolder.getInstance().logException(e);
			
		}
		
	}
	
}
