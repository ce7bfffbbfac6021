/*
 * Contract for an item with a string id and an integer rating.
 */
package app.comments;

public interface Rateable {
    String getId();
    int getRating();
}
