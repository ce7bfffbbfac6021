package app.views;

/**
 * Receives the value that the user chose on a {@link de.quasania.quasania.views.Progressbar},
 * after a drag ends, after a tap and after a typed value is confirmed.
 */
public interface PurchaseListener {

    void onRatingSelected(float rating);
}
