/*
 * Passes each progress change of an indexed sewing seek bar to the fragment, as a start value in
 * mode 0 and as an end value in any other mode.
 */
package de.quasania.quasania.user;

import android.widget.SeekBar;

import app.log.AppResourceHolder;

public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

	public final int mode;
	public final UserProfileFragment fragment;
	public final int index;
	
	public SeekBarProgressListener(final UserProfileFragment fragment, final int index, final int mode) {
		
		this.mode = mode;
		this.fragment = fragment;
		this.index = index;
		
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		
		// fromUser is not checked, so progress set in code is forwarded just like a drag.
		// Exceptions from the fragment are logged and dropped.
		switch (mode) {
			
			case 0:
				
				{
					
					try {
						
						fragment.setStartSewingBar(index, progress);
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
			default:
				
				{
					
					try {
						
						fragment.setEndSewingBar(index, progress);
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
		}
		
	}
	
	/**
	 * Touch start and stop need no handling, because only progress values are forwarded.
	 */
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
	
}
