/*
 * Base for fast-scroller animation holders: it builds the handle view's animator on first request
 * and caches it. fastScroller must be set before getContext is used.
 */
package ui.fastscroll.animation;

import android.content.Context;
import android.view.View;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import de.quasania.quasania.R;

import bundles.BundleWrapper;

public abstract class FastScrollAnimated {

    public FastScroller fastScroller;
    public BundleWrapper animator;

    public final BundleWrapper createFallbackAnimator() {
        return null;
    }

    public final Context getContext(){
        return fastScroller.getContext();
    }

    public final BundleWrapper getAnimator() {
        if (animator == null) {
            // Casts this to DefaultFastScrollAnimated, so any other subclass throws
            // ClassCastException here. The wrapper is built once, and later calls return the
            // cached one.
            View handleView = ((DefaultFastScrollAnimated) this).handleView;
            PivotAnimator pivotAnimator = new PivotAnimator(handleView, R.animator.fastscroll__default_show,
                    R.animator.fastscroll__default_hide, 1.0F, 1.0F, 1000);
            animator = new BundleWrapper(1, pivotAnimator);
        }
        return animator;
    }
}
