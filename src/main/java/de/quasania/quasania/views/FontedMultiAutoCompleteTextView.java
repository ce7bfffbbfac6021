package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import de.quasania.quasania.R;

import app.log.AppResourceHolder;
import app.views.CharacterTypeFilter;
import app.views.FontCache;

/**
 * Auto compelte text view.
 */
public class FontedMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
	/**
	 * A filter that prevents emojis from being added to the field.
	 */
	public CharacterTypeFilter inputFilter;

	/**
	 * Instantiates a new fonted auto complete text view.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public FontedMultiAutoCompleteTextView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		try {
			Typeface typeFace = FontCache.loadFont( context, "regular" );
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_input_font_size));
			this.setTypeface(typeFace);
			this.inputFilter = new CharacterTypeFilter();
			// This replaces all filters from XML, so an XML maxLength no longer limits input.
			this.setFilters(new InputFilter[] { inputFilter });
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * Sets allow emojis.
	 *
	 * @param allowEmojis the allow emojis
	 */
	public void setAllowEmojis(boolean allowEmojis) {
		if(this.inputFilter != null) {
			// Passing true disables the filter, so emojis get through.
			this.inputFilter.disabled = allowEmojis;
		}
	}
}
