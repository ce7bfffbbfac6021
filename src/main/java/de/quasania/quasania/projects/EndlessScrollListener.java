/*
 * Drives paging for PublicSewingDiaryFragment. On each scroll it compares the layout manager's
 * item count with the count seen at the last load, and calls loadItems when the list nears its
 * end. The loading flag allows only one request until the item count grows.
 */
package de.quasania.quasania.projects;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quasania.quasania.views.PreCachingLinearLayoutManager;

public final class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public final PublicSewingDiaryFragment fragment;
    public final LinearLayoutManager layoutManager;
    /**
     * Holds the layout manager's total item count, not a position.
     */
    public int firstVisiblePosition;
    public int previousTotal = 0;
    public boolean loading = true;
    final int preloadCount = 25;

    public EndlessScrollListener(final PublicSewingDiaryFragment fragment, final PreCachingLinearLayoutManager layoutManager) {
        this.fragment=fragment;
        this.layoutManager=layoutManager;
    }

    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        this.firstVisiblePosition = this.layoutManager.getItemCount();
        final int lastVisiblePosition = this.layoutManager.findLastVisibleItemPosition();
        // A shrinking count means the list was reset; an empty list keeps loading true while it
        // waits for its first page.
        if(this.firstVisiblePosition<this.previousTotal) {
            this.previousTotal=this.firstVisiblePosition;
            if(this.firstVisiblePosition==0) {
                this.loading=true;
            }
        }
        // Growth past previousTotal marks the pending page as arrived; a fetch that adds no rows
        // leaves loading set, so scrolling requests nothing more.
        if(this.loading && this.firstVisiblePosition>this.previousTotal) {
            this.loading=false;
            this.previousTotal=this.firstVisiblePosition;
        }
        // Requests the next page once the scroll position comes within preloadCount rows of the end.
        if(!this.loading && (lastVisiblePosition+this.preloadCount)>this.firstVisiblePosition) {
            // With 50 items and row 26 last visible, 26 + 25 = 51 exceeds 50, so a load starts.
            this.fragment.loadItems();
            this.loading=true;
        }
    }

}
