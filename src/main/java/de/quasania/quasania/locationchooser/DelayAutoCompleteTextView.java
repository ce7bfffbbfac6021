/*
 * A text field that debounces autocomplete filtering: each text-driven filter request is queued on
 * filterHandler as a message of kind 100 carrying the typed text, and any still-pending request is
 * dropped first. Only the last request survives the delay, and it reaches the superclass filter
 * through filterImmediately, with dispatchFiltering as a static way to unpack such a message. An
 * optional ProgressBar is shown when a request is queued and hidden in onFilterComplete.
 * filterDisabled turns off both the queueing and the handling of results.
 */
package de.quasania.quasania.locationchooser;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import de.quasania.quasania.R;

import base.DialogClickListener;

import app.core.PreloadDefaults;

import app.views.FontCache;

import app.log.AppResourceHolder;

public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView implements PreloadDefaults {

	/**
	 * While true, no filter request is queued and filter results are neither shown nor used to
	 * hide the indicator.
	 */
	public boolean filterDisabled = false;
	/**
	 * Delay in milliseconds. With 250 and keystrokes 100 ms apart, each keystroke cancels the
	 * pending request, so filtering runs once, 250 ms after the last keystroke.
	 */
	public int autoCompleteDelay = 250;
	public final DialogClickListener filterHandler = new DialogClickListener(this, 6);
	public ProgressBar loadingIndicator;
	/**
	 * Wall-clock milliseconds of the most recent text change, or 0 before the first change.
	 */
	public long lastTextChange = 0L;

	public DelayAutoCompleteTextView(Context context, AttributeSet attrSet) {
		super(context, attrSet, 0);
		try {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_input_font_size));
			setTypeface(FontCache.loadFont(context, "regular"));
        }catch(Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
	}

	/**
	 * Expects message.obj to be a CharSequence. Messages built by performFiltering leave arg1 at
	 * its default of 0.
	 */
	public static void dispatchFiltering(DelayAutoCompleteTextView autoCompleteTextView, Message message) {
		autoCompleteTextView.filterImmediately((CharSequence) message.obj, message.arg1);
	}

	@Override
	public final void onFilterComplete(int i) {
		if (!this.filterDisabled) {
			if (this.loadingIndicator != null) {
				this.loadingIndicator.setVisibility(View.GONE);
			}
			// Passing the count on only while enabled keeps late results from requests queued
			// before disabling from showing the dropdown.
			super.onFilterComplete(i);
		}
	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		super.onTextChanged(charSequence, i, i1, i2);
		this.lastTextChange = System.currentTimeMillis();
	}

	@Override
	public final void performFiltering(CharSequence charSequence, int i) {
		if (!this.filterDisabled) {
			if (this.loadingIndicator != null) {
				this.loadingIndicator.setVisibility(View.VISIBLE);
			}
			// Dropping the queued request before posting a new one is what makes the delay a
			// debounce rather than a plain postponement.
			this.filterHandler.removeMessages(100);
			// The key code i is not stored in the message, so the filtering that runs later gets
			// arg1 instead.
			this.filterHandler.sendMessageDelayed(this.filterHandler.obtainMessage(100, charSequence), (long) this.autoCompleteDelay);
		}
	}

	public long getLastTextChange() {
		return this.lastTextChange;
	}

	public void setAutoCompleteDelay(int i) {
		this.autoCompleteDelay = i;
	}

	public void setLoadingIndicator(ProgressBar progressBar) {
		this.loadingIndicator = progressBar;
	}

	// Runs the superclass filtering once the delay has elapsed, bypassing the delayed override.
	public void filterImmediately(CharSequence charSequence, int i) {
		super.performFiltering(charSequence, i);
	}
}
