// Stands in for the card-view library's link between a card and its background: the card, its
// background drawable and the padding that keeps the content inside the shadow.
package app.log;

import android.view.View;

public class BillingEventLogger {
    public Object cardBackground;
    public Object cardView;

    public BillingEventLogger(View cardView, Object cardBackground) {
        this.cardView = cardView;
        this.cardBackground = cardBackground;
    }

    public void setShadowPadding(int left, int top, int right, int bottom) {
        ((View) cardView).setPadding(left, top, right, bottom);
    }
}
