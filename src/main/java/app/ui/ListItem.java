package app.ui;

/**
 * An entry of the app's mixed lists (notification overview and the like), which the list
 * adapters show row by row.
 */
public interface ListItem {
}
