package app.views;

/**
 * Host of a {@link de.quasania.quasania.views.SometimesNotSwipableViewPager}: the pager asks it
 * whether swiping between pages is allowed, and the pages switch swiping off while they edit and
 * on again when they are done.
 */
public interface PagerLockListener {

    boolean isSwipeEnabled();

    void setSwipeEnabled(boolean enabled);
}
