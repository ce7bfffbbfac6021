/*
 * Scrolls a profile text field into view through its owning fragment when the field's focus
 * changes, and the mode given at construction decides when this happens.
 */
package de.quasania.quasania.user;

import android.view.View;
import android.widget.EditText;

import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

public final class FocusScrollListener implements View.OnFocusChangeListener {
	
	public final int mode;
	public final UserProfileFragment fragment;
	public final EditText editText;
	
	public FocusScrollListener(final UserProfileFragment fragment, final EditText editText, final int mode) {
		
		this.mode = mode;
		this.fragment = fragment;
		this.editText = editText;
		
	}
	
	@Override
	public final void onFocusChange(final View view, final boolean hasFocus) {
		
		switch (mode) {
			
			// Mode 0 scrolls only when the field gains focus. The cast needs the stored EditText
			// to be a NoMultipleWhitespacesNoIllegalEditText at runtime; any other type throws
			// ClassCastException.
			case 0:
				
				{
					
					if (hasFocus) {
						
						fragment.scrollToView((NoMultipleWhitespacesNoIllegalEditText) editText);
						
					}
					
				}
				
				break;
			
			case 1:
				
				{
					
					// Scrolls on both gaining and losing focus
					fragment.scrollToView((NoMultipleWhitespacesNoIllegalEditText) editText);
					
				}
				
				break;
			
			// Any mode other than 0 or 1 passes the field uncast, so this path accepts any
			// EditText. It scrolls only when the field gains focus.
			default:
				
				{
					
					if (hasFocus) {
						
						fragment.scrollToView(editText);
						
					}
					
				}
				
				break;
			
		}
		
	}
	
}
