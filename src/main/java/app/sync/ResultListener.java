/*
 * Receives an Integer id chosen by the caller together with a boolean outcome.
 */
package app.sync;

public interface ResultListener {

    void onResult(final Integer integer, final boolean bool);
}
