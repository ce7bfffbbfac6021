/*
 * Callback the rating dialog requires from its host, signalling that a filter changed.
 */
package app.comments;

public interface StoreFilterListener {
    void onFilterChanged();
}
