/*
 * Refreshes a dropdown field's suggestions from the text of two other fields whenever the dropdown
 * field gains or loses focus. The suggestions map has two levels: the text of titleField picks an
 * inner HashMap, and the text of authorField picks an ArrayList inside it. That list is sorted and
 * becomes dropdownField's adapter. lastKey stores the last pair of texts, so an unchanged pair
 * leaves the adapter and any open dropdown as they are.
 */
package de.quasania.quasania.notes;

import android.view.View;

import app.views.FontSpinnerAdapter;
import de.quasania.quasania.views.FontedAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class YearFocusListener implements View.OnFocusChangeListener {

	public String lastKey;

	public final PatternDialogTouchListener touchHandler;
	public final FontedAutoCompleteTextView titleField;
	public final FontedAutoCompleteTextView authorField;
	public final HashMap suggestions;
	public final FontedAutoCompleteTextView dropdownField;

	public YearFocusListener(PatternDialogTouchListener touchHandler, FontedAutoCompleteTextView titleField, FontedAutoCompleteTextView authorField, HashMap suggestions, FontedAutoCompleteTextView dropdownField) {
		this.touchHandler = touchHandler;
		this.titleField = titleField;
		this.authorField = authorField;
		this.suggestions = suggestions;
		this.dropdownField = dropdownField;
		lastKey = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Refresh sub items only if text has changed
		if (!(titleField.getText().toString() + "~@" + authorField.getText().toString()).equals(lastKey)) {

			lastKey = titleField.getText().toString() + "~@" + authorField.getText().toString();

			// If either key is missing, the adapter is replaced by an empty one, so suggestions
			// left over from an earlier pair go away.
			if (suggestions.containsKey(titleField.getText().toString())) {
				// Refresh sub items (year) by filtering by entered text
				if (((HashMap) suggestions.get(titleField.getText().toString())).containsKey(authorField.getText().toString())) {
					ArrayList yearList = (ArrayList) ((HashMap) suggestions.get(titleField.getText().toString())).get(authorField.getText().toString());
					// The sort works on the list stored in the map, so later lookups of the same
					// pair also see it sorted.
					Collections.sort(yearList);
					dropdownField.setAdapter(new FontSpinnerAdapter(touchHandler.owner.getActivity(), (String[]) yearList.toArray(new String[yearList.size()]), 10));

					// Show dropdown list if further suggestions are available
					if (yearList.size() > 0) {
						// The dropdown opens by itself only when the pair has at least one
						// suggestion.
						dropdownField.showDropDown();
					}
				} else {
					// Clear suggests if there are no items for filter
					dropdownField.setAdapter(new FontSpinnerAdapter(touchHandler.owner.getActivity(), new String[0], 10));
				}
			} else {
				// Clear suggests if there are no items for filter
				dropdownField.setAdapter(new FontSpinnerAdapter(touchHandler.owner.getActivity(), new String[0], 10));
			}
		}
	}

}
