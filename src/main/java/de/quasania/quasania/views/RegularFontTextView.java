package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.views.FontCache;

/**
 * Regular font text view.
 */
public class RegularFontTextView extends AppCompatTextView {
	/**
	 * Instantiates a new Text view.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public RegularFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Applies the "regular" face after super has read the XML attributes, overriding any
		// typeface set there.
		Typeface typeFace = FontCache.loadFont( context, "regular" );
		this.setTypeface(typeFace);
	}
}
