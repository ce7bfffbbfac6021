package androidx.recyclerview.widget;

import de.quasania.quasania.projects.PublicSewingDiaryFragment;

/**
 * Scroll listener of the app's lists, chosen by kind; screen is the screen that set it.
 * Kind 1 (the public sewing diary) refreshes the rows whose items were changed once the list has
 * come to rest, since rows are not to be changed while the list scrolls.
 */
public final class ListScrollListener extends RecyclerView.OnScrollListener {

    public final int kind;
    public final Object screen;

    public ListScrollListener(int kind, Object screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0 is RecyclerView.SCROLL_STATE_IDLE
        if (kind == 1 && newState == 0) {
            PublicSewingDiaryFragment.refreshChangedItems((PublicSewingDiaryFragment) screen);
        }
    }
}
