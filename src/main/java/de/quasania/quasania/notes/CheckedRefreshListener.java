/*
 * Re-runs the list fragment's filter whenever the watched checkbox changes; mode 0 and every other
 * mode do the same.
 */
package de.quasania.quasania.notes;

import android.widget.CompoundButton;

public final class CheckedRefreshListener implements CompoundButton.OnCheckedChangeListener {

	public final NoteListFragment fragment;
	public final int mode;

	public CheckedRefreshListener(NoteListFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		// The new checked state is not passed on, so applyFilter reads it from the fragment's own
		// views.
		switch (mode) {
			case 0:
				fragment.applyFilter();
				break;
			default:
				fragment.applyFilter();
				break;
		}
	}

}
