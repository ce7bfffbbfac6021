package de.quasania.quasania.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.views.PagerLockListener;

import app.log.AppResourceHolder;

/**
 * View pager that, depending on its subject, reacts or not to swipes.
 */
public class SometimesNotSwipableViewPager extends ViewPager {

	/** The subject that decides whether swiping is allowed. */
	public PagerLockListener subject;

	/**
	 * Instantiates a new view pager.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public SometimesNotSwipableViewPager( Context context, AttributeSet attrs ) {
		super( context, attrs );

	}

	@Override
	public final boolean onInterceptTouchEvent( MotionEvent ev ) {
		try {
			// A null subject means swiping is always allowed. Returning false here and in
			// onTouchEvent keeps the pager from taking or acting on drags.
			if(this.subject != null && !this.subject.isSwipeEnabled())
			{
				return false;
			}
			return super.onInterceptTouchEvent( ev );
		}
		catch( NullPointerException e) {
			AppResourceHolder.getInstance().logException(e);
			return super.onInterceptTouchEvent( ev );
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{

		try {
			// This must match onInterceptTouchEvent, or a drag started by a child could still
			// page.
			if(this.subject != null && !this.subject.isSwipeEnabled())
			{
				return false;
			}
			return super.onTouchEvent(event);
		}
		catch( NullPointerException e) {
			AppResourceHolder.getInstance().logException(e);
			return super.onTouchEvent( event );
		}
	}

	/**
	 * Sets subject.
	 *
	 * @param subject the subject
	 */
	public void setSubject( PagerLockListener subject ) {
		this.subject = subject;
	}
}
