/*
 * Reacts to checkbox changes in one of three ways chosen by kind, casting owner, subject and extra
 * to the types that kind expects. Kinds 0 and 1 let a MarketFinderActivity filter box enable its
 * SeekBar or EditText only when SyncManager.isFtsEnabled2() is true. Otherwise they undo the check
 * and show a reminder dialog. In those two kinds the activity's scrollPending or openPending flag
 * gates the handler, which does nothing while the flag is false. Any other kind enables or greys
 * out the child questions of a SewingHistoryQuestion in a UserProfileFragment.
 */
package app.ui.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.user.SewingHistoryQuestion;
import de.quasania.quasania.user.UserProfileFragment;

import androidx.appcompat.app.AlertDialog;

import app.log.AppResourceHolder;
import app.sync.SyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

	// region attributes
	public final int kind;
	/**
	 * For kinds 0 and 1, owner is the MarketFinderActivity, subject the CheckBox and extra the
	 * SeekBar or EditText. For other kinds, owner is the UserProfileFragment, subject the
	 * SewingHistoryQuestion and extra an AtomicBoolean.
	 */
	public final Object owner;
	public final Object subject;
	public final Object extra;
	// endregion

	// region constructor
	public SwitchCheckListener(final Object owner, final Object subject, final Object extra, final int kind) {
		super();

		this.kind = kind;
		this.owner = owner;
		this.subject = subject;
		this.extra = extra;
	}
	// endregion

	// region @Override CompoundButton.OnCheckedChangeListener
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		switch (kind) {
			case 0: {
				final MarketFinderActivity parent = ((MarketFinderActivity) owner);
				final CheckBox switchCheckBox = ((CheckBox) subject);
				final SeekBar rangeBar = ((SeekBar) extra);
				// While scrollPending is false every change is ignored, including an uncheck,
				// which then leaves the range bar's enabled state as it was.
				if (parent.scrollPending) {
					if (isChecked) {
						if (SyncManager.getInstance().isFtsEnabled2()) {
							rangeBar.setEnabled(true);
						} else {
							// reset the box without reacting to it again
							parent.scrollPending = false;
							switchCheckBox.setChecked(false);
							parent.scrollPending = true;
							// The dialog cannot be cancelled by back or outside taps; its positive
							// button runs UserSaveTask with code 0, and the neutral button has no
							// listener.
							final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
							builder.setTitle(R.string.fabrics_markets_advanced_reminder_supporter_special_dialog_title);
							builder.setMessage(R.string.fabrics_markets_advanced_reminder_supporter_special_dialog_text);
							builder.setPositiveButton(R.string.learn_more,
							          new UserSaveTask(parent, 0));
							builder.setNeutralButton(R.string.cancel_button, null);
							builder.setCancelable(false);
							builder.show();
						}
					} else {
						// Unchecking always disables the range bar, even when the feature flag is
						// off.
						rangeBar.setEnabled(false);
					}
				}
			}
			break;
			case 1: {
				final MarketFinderActivity parent = ((MarketFinderActivity) owner);
				final CheckBox switchCheckBox = ((CheckBox) subject);
				final EditText inputField = ((EditText) extra);
				// Same gate as kind 0, using openPending and the EditText; the positive button
				// runs UserSaveTask with code 1.
				if (parent.openPending) {
					if (isChecked) {
						if (SyncManager.getInstance().isFtsEnabled2()) {
							inputField.setEnabled(true);
						} else {
							// reset the box without reacting to it again
							parent.openPending = false;
							switchCheckBox.setChecked(false);
							parent.openPending = true;
							final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
							builder.setTitle(R.string.fabrics_markets_advanced_reminder_supporter_special_dialog_title);
							builder.setMessage(R.string.fabrics_markets_advanced_reminder_supporter_special_dialog_text);
							builder.setPositiveButton(R.string.learn_more,
							          new UserSaveTask(parent, 1));
							builder.setNeutralButton(R.string.cancel_button, null);
							builder.setCancelable(false);
							builder.show();
						}
					} else {
						inputField.setEnabled(false);
					}
				}
			}
			break;
			default: {
				final UserProfileFragment parent = ((UserProfileFragment) owner);
				final SewingHistoryQuestion question = ((SewingHistoryQuestion) subject);
				final AtomicBoolean updatingFormFields = (AtomicBoolean) extra;

				try {
					// A question id with no entry makes the loop source null, so the for-each
					// throws and the outer catch logs it without touching any child.
					for (final Integer qid : (ArrayList<Integer>) parent.childQuestionIdsByParent.get(question.getId())) {
						// a failing row is logged and the next one is still handled
						try {
							final HashMap<Integer, TextView> tvQuestionDateById = parent.questionDatesById;
							final HashMap<Integer, TextView> tvQuestionSubtitlesById = parent.questionSubtitlesById;
							final HashMap<Integer, TextView> tvQuestionLabelsById = parent.questionLabelsByid;
							final HashMap<Integer, CheckBox> cbQuestionCheckBoxesById = parent.questionCheckBoxesById;
							final HashMap<Integer, EditText> etQuestionAnswerFieldsById = parent.questionAnswerFieldsById;
							final HashMap<Integer, Button> buttonQuestionButtonsById = parent.questionButtonsById;

							// Since && binds tighter than ||, this reads (mid-group and unchecked)
							// or (late-group and checked). A late-group question that is checked
							// clears and disables its children, while a checked mid-group question
							// enables them.
							if (question.isMidGroupMode() && !isChecked || question.isLateGroupMode() && isChecked) {
								// The flag is true only across the three resets of date parts,
								// button text and answer text, then set back to false.
								updatingFormFields.set(true);
								parent.questionDatePartsById.remove(qid);
								// The button and answer field are read without containsKey, so a
								// child lacking either throws here. The inner catch logs that, and
								// the loop moves on to the next child.
								buttonQuestionButtonsById.get(qid).setText(R.string.user_account_edit_choose_date);
								etQuestionAnswerFieldsById.get(qid).setText("");
								updatingFormFields.set(false);

								// Only controls that are present and visible change state; hidden
								// ones keep their enabled state.
								if (cbQuestionCheckBoxesById.containsKey(qid) &&
										cbQuestionCheckBoxesById.get(qid).getVisibility() == View.VISIBLE) {
									cbQuestionCheckBoxesById.get(qid).setEnabled(false);
								}
								if (buttonQuestionButtonsById.containsKey(qid) &&
										buttonQuestionButtonsById.get(qid).getVisibility() == View.VISIBLE) {
									buttonQuestionButtonsById.get(qid).setEnabled(false);
								}
								if (etQuestionAnswerFieldsById.containsKey(qid) &&
										etQuestionAnswerFieldsById.get(qid).getVisibility() == View.VISIBLE) {
									etQuestionAnswerFieldsById.get(qid).setEnabled(false);
								}

								tvQuestionLabelsById.get(qid).setTextColor(parent.getResources().getColor(
										R.color.colorLightGray));
								tvQuestionSubtitlesById.get(qid).setTextColor(parent.getResources().getColor(
										R.color.colorLightGray));
								tvQuestionDateById.get(qid).setTextColor(parent.getResources().getColor(
										R.color.colorLightGray));
							} else {
								// Re-enabling restores the controls and text color but not the
								// dates or answers cleared in the other branch.
								if (cbQuestionCheckBoxesById.containsKey(qid) &&
										cbQuestionCheckBoxesById.get(qid).getVisibility() == View.VISIBLE) {
									cbQuestionCheckBoxesById.get(qid).setEnabled(true);
								}
								if (buttonQuestionButtonsById.containsKey(qid) &&
										buttonQuestionButtonsById.get(qid).getVisibility() == View.VISIBLE) {
									buttonQuestionButtonsById.get(qid).setEnabled(true);
								}
								if (etQuestionAnswerFieldsById.containsKey(qid) &&
										etQuestionAnswerFieldsById.get(qid).getVisibility() == View.VISIBLE) {
									etQuestionAnswerFieldsById.get(qid).setEnabled(true);
								}

								tvQuestionLabelsById.get(qid).setTextColor(parent.getResources().getColor(
										R.color.colorText));
								tvQuestionSubtitlesById.get(qid).setTextColor(parent.getResources().getColor(
										R.color.colorText));
								tvQuestionDateById.get(qid).setTextColor(parent.getResources().getColor(
										R.color.colorText));
							}
						} catch (final Exception e) {
							AppResourceHolder.getInstance().logException(e);
						}
					}
				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
			}
			break;
		}
	}
	// endregion
}
