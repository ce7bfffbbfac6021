package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.views.FontCache;

/**
 * Light font text view.
 */
public class LightFontTextView extends AppCompatTextView {
	/**
	 * Instantiates a new Text view.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public LightFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Applies the "light" face after super has read the XML attributes, overriding any
		// typeface set there.
		Typeface typeFace = FontCache.loadFont( context, "light" );
		this.setTypeface(typeFace);
	}
}
