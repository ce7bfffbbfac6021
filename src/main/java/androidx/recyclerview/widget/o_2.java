package androidx.recyclerview.widget;

import de.quasania.quasania.projects.PublicSewingDiaryFragment;

/**
 * Scroll listener of the app's lists, kept under this short name; a is the kind and b the screen.
 * Kind 1 (the public sewing diary) refreshes the rows whose items were changed once the list has
 * come to rest, since rows are not to be changed while the list scrolls.
 */
public final class o_2 extends RecyclerView.OnScrollListener {

    public final int a;
    public final Object b;

    public o_2(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0 is RecyclerView.SCROLL_STATE_IDLE
        if (a == 1 && newState == 0) {
            PublicSewingDiaryFragment.refreshChangedItems((PublicSewingDiaryFragment) b);
        }
    }
}
