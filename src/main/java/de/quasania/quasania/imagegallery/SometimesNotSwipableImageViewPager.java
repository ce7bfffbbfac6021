package de.quasania.quasania.imagegallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

/**
 * Own ViewPager class. A ViewPager that offers to do and not to do swipes. Usage is to not swipe during zoom.
 */
public class SometimesNotSwipableImageViewPager extends ViewPager implements PreloadDefaults {

    /**
     * Constructs the ViewPager
     *
     * @param context Context - context where the ViewPager is created
     * @param attrs AttributeSet - the attribute set to initialise the ViewPager
     */
    public SometimesNotSwipableImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Custom method that detects some touch event and depending on current scale offers to do and not to do swipes.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The page view is looked up by id = current item + 132830, so page 2 must carry id
            // 132832. A missing view, or one of another type, ends in the catch blocks.
            SubsamplingScaleImageView currentImage = (SubsamplingScaleImageView) findViewById(getCurrentItem() + 132830);

            // While the image is zoomed past its minimum scale, the pager neither intercepts nor
            // handles the touch. The gesture then pans the image instead of turning the page.
            if (currentImage.getScale() > currentImage.getMinScale()) { //Image already zoomed in, don't accept swipes here
                return false;
            }

            return super.onInterceptTouchEvent(ev);
        }
        catch (NullPointerException npe) {
            AppResourceHolder.getInstance().logException(npe);

            try {
                AppResourceHolder.getInstance().logException(npe);

                return super.onInterceptTouchEvent(ev);
            }
            catch (Exception ex) {
                return false; //Do not offer swipes
            }
        }
        catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);

            return false; //Do not offer swipes
        }
    }

    /**
     * Custom method that detects some touch event and depending on current scale offers to do
     * and not to do swipes.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        try {
            SubsamplingScaleImageView currentImage = (SubsamplingScaleImageView) findViewById(getCurrentItem() + 132830);

            if (currentImage.getScale() > currentImage.getMinScale()) { //Image already zoomed in, don't accept swipes here
                return false;
            }

            return super.onTouchEvent(ev);
        }
        catch (NullPointerException npe) {
            AppResourceHolder.getInstance().logException(npe);

            // Unlike onInterceptTouchEvent, exceptions other than NullPointerException are not
            // caught here and propagate to the caller.
            return super.onTouchEvent(ev);
        }
    }
}
