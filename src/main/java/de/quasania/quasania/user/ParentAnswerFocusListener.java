/*
 * Keeps the user from editing a dependent sewing-history answer before its parent question has an
 * answer. When the field gains focus, the listener looks up the parent's id in the fragment's
 * per-question maps: answer fields, date buttons, stored date parts, types and checkboxes. If the
 * parent still counts as unanswered, it shows a toast and scrolls to the parent's input; otherwise
 * it scrolls to this field. The date listeners in this package fill questionDatePartsById, which
 * is what this check reads for dates.
 */
package de.quasania.quasania.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import app.log.AppResourceHolder;

public final class ParentAnswerFocusListener implements View.OnFocusChangeListener {
	
	public final int mode;
	public final UserProfileFragment fragment;
	public final SewingHistoryQuestion question;
	public final NoMultipleWhitespacesNoIllegalEditText editText;
	
	public ParentAnswerFocusListener(final UserProfileFragment fragment,
	                                 final SewingHistoryQuestion question,
	                                 final NoMultipleWhitespacesNoIllegalEditText editText,
	                                 final int mode
	) {
		
		this.mode = mode;
		this.fragment = fragment;
		this.question = question;
		this.editText = editText;
		
	}
	
	@Override
	public final void onFocusChange(final View view, final boolean hasFocus) {
		
		switch (mode) {
			
			case 0:
				
				{
					
					if (hasFocus) {
						
						// The parent counts as unanswered when any one of these holds: its text
						// field is visible but blank after trimming; its date button is visible
						// and no two-part year/month entry is stored for it; its type is a mid
						// group and its checkbox is unchecked; or its type is a late group and its
						// checkbox is checked. Since && binds tighter than ||, each pair groups as
						// listed.
						try {
							
							// The parent question must be answered before this one can be edited
							if (fragment.questionAnswerFieldsById.get(question.getParent()).getVisibility() == View.VISIBLE &&
									TextUtils.isEmpty(fragment.questionAnswerFieldsById.get(question.getParent()).getText().toString().trim()) ||
									fragment.questionButtonsById.get(question.getParent()).getVisibility() == View.VISIBLE &&
											           (!fragment.questionDatePartsById.containsKey(question.getParent()) ||
													           fragment.questionDatePartsById.get(question.getParent()).length != 2) ||
									SewingHistoryQuestion.isMidGroup(fragment.questionTypesById.get(question.getParent())) &&
											           !fragment.questionCheckBoxesById.get(question.getParent()).isChecked() ||
									SewingHistoryQuestion.isLateGroup(fragment.questionTypesById.get(question.getParent())) &&
											           fragment.questionCheckBoxesById.get(question.getParent()).isChecked()) {
								
								// The focused field is not scrolled to here; the user is sent to
								// the parent's input instead.
								fragment.showToast(R.string.user_account_edit_reply_to_parent_answer_first,
								                   Toast.LENGTH_LONG
								);
								
								// When the parent has both a text field and a date button, the
								// text field is chosen.
								if (fragment.questionAnswerFieldsById.containsKey(question.getParent())) {
									
									fragment.scrollToView(fragment.questionAnswerFieldsById.get(question.getParent()));
									
								} else if (fragment.questionButtonsById.containsKey(question.getParent())) {
									
									fragment.scrollToView(fragment.questionButtonsById.get(question.getParent()));
									
								}
								
							} else {
								
								// This field is scrolled into view only once the parent counts as
								// answered.
								fragment.scrollToView(editText);
								
							}
							
						} catch (final NullPointerException ignored) {
							// Missing parent fields are ignored
						} catch (final Exception e) {
							
							// Any failure other than a null lookup is logged, and the focus change
							// then has no further effect.
							AppResourceHolder.getInstance().logException(e);
							
						}
						
					}
					
				}
				
				break;
			
			// Runs the same check as mode 0, so every mode value gives the same behaviour.
			default:
				
				{
					
					if (hasFocus) {
						
						try {
							
							// The parent question must be answered before this one can be edited
							if (fragment.questionAnswerFieldsById.get(question.getParent()).getVisibility() == View.VISIBLE &&
									TextUtils.isEmpty(fragment.questionAnswerFieldsById.get(question.getParent()).getText().toString().trim()) ||
									fragment.questionButtonsById.get(question.getParent()).getVisibility() == View.VISIBLE &&
											           (!fragment.questionDatePartsById.containsKey(question.getParent()) ||
													           fragment.questionDatePartsById.get(question.getParent()).length != 2) ||
									SewingHistoryQuestion.isMidGroup(fragment.questionTypesById.get(question.getParent())) &&
											           !fragment.questionCheckBoxesById.get(question.getParent()).isChecked() ||
									SewingHistoryQuestion.isLateGroup(fragment.questionTypesById.get(question.getParent())) &&
											           fragment.questionCheckBoxesById.get(question.getParent()).isChecked()) {
								
								fragment.showToast(R.string.user_account_edit_reply_to_parent_answer_first,
								                   Toast.LENGTH_LONG
								);
								
								// The order is the same as in mode 0: the parent's text field
								// comes before its date button.
								if (fragment.questionAnswerFieldsById.containsKey(question.getParent())) {
									
									fragment.scrollToView(fragment.questionAnswerFieldsById.get(question.getParent()));
									
								} else if (fragment.questionButtonsById.containsKey(question.getParent())) {
									
									fragment.scrollToView(fragment.questionButtonsById.get(question.getParent()));
									
								}
								
							} else {
								
								fragment.scrollToView(editText);
								
							}
							
						} catch (final NullPointerException ignored) {
							// Missing parent fields are ignored
						} catch (final Exception e) {
							
							AppResourceHolder.getInstance().logException(e);
							
						}
						
					}
					
				}
				
				break;
			
		}
		
	}
	
}
