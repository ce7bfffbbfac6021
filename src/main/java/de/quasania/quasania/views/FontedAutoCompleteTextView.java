/*
 * Autocomplete text view that, at construction, takes the regular font from FontCache, the shared
 * input text size and a CharacterTypeFilter as its input filter.
 */
package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import de.quasania.quasania.R;

import app.log.AppResourceHolder;
import app.views.CharacterTypeFilter;
import app.views.FontCache;

/**
 * Autocomplete text view.
 */
public class FontedAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	/**
	 * Instantiates a new Fonted auto complete text view.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public FontedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Typeface typeFace = FontCache.loadFont( context, "regular" );
			// getDimension already returns pixels, so the PX unit applies it without scaling it a
			// second time.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_input_font_size));
			this.setTypeface(typeFace);
			// setFilters replaces the whole array, so any filters from layout attributes, such as
			// a length limit, no longer apply.
			this.setFilters(new InputFilter[] { new CharacterTypeFilter() });
		}
		catch (Exception e) {
			// A failure skips the remaining steps and is only logged, so the view still gets built
			// with whatever settings were applied before it.
			AppResourceHolder.getInstance().logException( e );
		}
	}
}
