package app.storefinder.ui;

/**
 * Screen that hosts the store filter dialog (StoreFilterFragment) and takes the filters saved in
 * it; the store finder map is the only one.
 */
public interface UserSaveTask {
}
