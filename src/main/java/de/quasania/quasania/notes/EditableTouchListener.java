package de.quasania.quasania.notes;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that consumes touches unless the edited note is new.
 */
public final class EditableTouchListener implements View.OnTouchListener {

	public final PurchaseListNoteFragment 										editor;
	public final int mode;

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent m) {
		boolean consume = false;
		switch (this.mode) {
			// Returning true consumes the event, so touches reach the view only while the note is
			// new. The result is the same for every mode.
			case 0: consume = this.editor.isNewNote;
				break;
			default: consume = this.editor.isNewNote;
				break;
		}
		return !consume;
	}

	/**
	 * Creates new root instance.
	 * @param editor 		note editor fragment
	 */
	public EditableTouchListener(final PurchaseListNoteFragment editor, final int mode) {
		this.mode = mode;
		this.editor = editor;
	}
}
