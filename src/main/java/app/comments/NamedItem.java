/*
 * Contract for an item with a string id and a count.
 */
package app.comments;

public interface NamedItem {
    public String getId();
    public int getCount();
}
