package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.views.FontCache;

/**
 * Bold text view.
 */
public class BoldFontTextView extends AppCompatTextView {

	/**
	 * Instantiates a new Text view.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public BoldFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Applies the "bold" face after super has read the XML attributes, so it replaces any
		// typeface set there.
		Typeface typeFace = FontCache.loadFont( context, "bold" );
		this.setTypeface(typeFace);
	}
}
