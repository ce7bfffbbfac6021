/*
 * Callback contract with three notifications: completion, refresh, and an integer status.
 */
package app.comments;

public interface CommentStatusCallback {
    void onDone();

    void onRefresh();

    void onStatus(int status);
}
