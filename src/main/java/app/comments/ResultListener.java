/*
 * Single-method callback that reports a result as an int id.
 */
package app.comments;

public interface ResultListener {
    void onResult(int id);
}
