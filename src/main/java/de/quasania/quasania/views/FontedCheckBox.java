package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.views.FontCache;

/**
 * Checkbox that has some specific settings.
 */
public class FontedCheckBox extends AppCompatCheckBox {
	/**
	 * Instantiates a new Fonted checkbox.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public FontedCheckBox( Context context, AttributeSet attrs ) {
		super(context, attrs);
		// Applies the "regular" face after super has read the XML attributes, overriding any
		// typeface set there.
		Typeface typeFace = FontCache.loadFont( context, "regular" );
		this.setTypeface(typeFace);
	}

}
