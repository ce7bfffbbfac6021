/*
 * Contract for commentable objects: a type code, a string id and an integer-keyed comment map.
 */
package app.comments;

import de.quasania.quasania.comment.Comment;

import java.util.concurrent.ConcurrentHashMap;

public interface Commentable {
    int getType();
    String getId();
    ConcurrentHashMap<Integer, Comment> getComments();
}
