package de.quasania.quasania.notes;

import android.view.View;

import app.views.FontSpinnerAdapter;
import de.quasania.quasania.views.FontedAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Refills the dropdown of dropdownField whenever focus changes, either gained or lost. The items
 * come from the suggestions map, looked up by the current text of textField.
 */
public final class SuggestionFocusListener implements View.OnFocusChangeListener {

	public final int mode;
	/**
	 * Text the dropdown was last built for. It starts as null, so the first focus change always
	 * builds the dropdown.
	 */
	public String lastText;

	public final View.OnTouchListener touchListener;
	public final FontedAutoCompleteTextView textField;
	public final HashMap suggestions;
	public final FontedAutoCompleteTextView dropdownField;

	public SuggestionFocusListener(View.OnTouchListener touchListener, FontedAutoCompleteTextView textField, HashMap suggestions, FontedAutoCompleteTextView dropdownField, int mode) {
		this.mode = mode;
		this.touchListener = touchListener;
		this.textField = textField;
		this.suggestions = suggestions;
		this.dropdownField = dropdownField;
		lastText = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		switch (mode) {
			// Mode 0: suggestions maps a key to a HashMap, and that map's keys become the sorted
			// items.
			case 0:
				// Refresh sub items only if text has changed
				if (!textField.getText().toString().equals(lastText)) {

					lastText = textField.getText().toString();

					if (suggestions.containsKey(textField.getText().toString())) {
						// Refresh sub items (edition) by filtering by entered text
						ArrayList yearList = new ArrayList(((HashMap) suggestions.get(textField.getText().toString())).keySet());
						Collections.sort(yearList);
						// The touch listener must be a PatternDialogTouchListener, or this cast
						// throws.
						dropdownField.setAdapter(new FontSpinnerAdapter(((PatternDialogTouchListener) touchListener).owner.getActivity(), (String[]) yearList.toArray(new String[yearList.size()]), 10));

						// Show dropdown list if further suggestions are available
						if (yearList.size() > 0) {
							dropdownField.showDropDown();
						}
					} else {
						// Clear suggests if there are no items for filter
						dropdownField.setAdapter(new FontSpinnerAdapter(((PatternDialogTouchListener) touchListener).owner.getActivity(), new String[0], 10));
					}
				}
				break;
			// Other modes: suggestions maps a key straight to an ArrayList. That list is sorted in
			// place, so the list stored in the map is reordered too.
			default:
				// Refresh sub items only if text has changed
				if (!textField.getText().toString().equals(lastText)) {

					lastText = textField.getText().toString();

					if (suggestions.containsKey(textField.getText().toString())) {
						// Refresh sub items by filtering by entered text
						ArrayList editionList = (ArrayList) suggestions.get(textField.getText().toString());
						Collections.sort(editionList);
						dropdownField.setAdapter(new FontSpinnerAdapter(((PatternDialogTouchListener) touchListener).owner.getActivity(), (String[]) editionList.toArray(new String[editionList.size()]), 10));

						// Show dropdown list if further suggestions are available
						if (editionList.size() > 0) {
							dropdownField.showDropDown();
						}
					} else {
						// Clear suggests if there are no items for filter
						dropdownField.setAdapter(new FontSpinnerAdapter(((PatternDialogTouchListener) touchListener).owner.getActivity(), new String[0], 10));
					}
				}
				break;
		}

	}

}
