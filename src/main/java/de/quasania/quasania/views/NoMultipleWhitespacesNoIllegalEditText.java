package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.InputTextWatcher;
import androidx.appcompat.widget.AppCompatEditText;

import de.quasania.quasania.R;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.views.CharacterTypeFilter;
import app.views.FontCache;

/**
 * Edit text that filters its input and watches it for multiple whitespaces.
 */
public class NoMultipleWhitespacesNoIllegalEditText extends AppCompatEditText implements PreloadDefaults {
	/**
	 * The input filter; emoji input can be allowed through setAllowEmojis.
	 */
	public CharacterTypeFilter inputFilter;
	/**
	 * Flag to disable whitespace checks.
	 */
	public boolean disableWhiteSpaceChecks = false;
	/**
	 * Holds the view max length, taken from a length filter or set explicitly.
	 */
	public Integer maxLength = null;

	/**
	 * Instantiates a new edit text with the given attributes.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public NoMultipleWhitespacesNoIllegalEditText( Context context, AttributeSet attrs ) {
		super( context, attrs );
		setup( context );
	}

	/**
	 * Sets up the Font tuff and theBehavior in general.
	 *
	 * @param context the context
	 */
	public final void setup( Context context ) {
		Typeface typeFace = FontCache.loadFont( context, "regular" );
		this.setTypeface( typeFace );
		if (this.getFilters() != null && this.maxLength == null) {
			for(InputFilter inputFilter : this.getFilters()) {
				if( inputFilter instanceof InputFilter.LengthFilter && ((InputFilter.LengthFilter)inputFilter).getMax()>0) {
					this.maxLength = ((InputFilter.LengthFilter)inputFilter).getMax();
					break;
				}
			}
		}

		try {
			// the dimension is in pixels, convert it to sp
			this.setTextSize( TypedValue.COMPLEX_UNIT_SP, getResources().getDimension( R.dimen.text_input_font_size ) / getResources().getDisplayMetrics().density );
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException( e );
		}

		this.inputFilter = new CharacterTypeFilter();
		// This discards every filter from XML, so afterwards a length limit survives only in
		// maxLength.
		this.setFilters( new InputFilter[] {this.inputFilter} );
		// Each call to setup adds one more listener.
		this.addTextChangedListener( new InputTextWatcher( 10, this ) );
	}

	/**
	 * the same constructor as above, but called when the view is used programmatically and not in xml layout.
	 *
	 * @param context the context
	 */
	public NoMultipleWhitespacesNoIllegalEditText( Context context ) {
		// With null attrs there are no XML filters, so maxLength stays null until setMaxLength is
		// called.
		super( context, null );
		setup( context );
	}

	/**
	 * Allow emojis.
	 *
	 * @param allowEmojis the allow emojis
	 */
	public void setAllowEmojis( boolean allowEmojis ) {
		if( this.inputFilter != null ) {
			this.inputFilter.disabled = allowEmojis;
		}
	}

	/**
	 * Sets whitespace checks to disabled.
	 *
	 * @param disabled the disabled
	 */
	public void setDisableWhiteSpaceChecks( boolean disabled ) {
		this.disableWhiteSpaceChecks = disabled;
	}

	/**
	 * Sets maxLength.
	 *
	 * @param maxLength the max length
	 */
	public void setMaxLength( Integer maxLength ) {this.maxLength = maxLength;
	}

}
