// Stands in for the Facebook SDK's automatic purchase event logging, which the first commit names
// events.PurchaseLogger. There is no Facebook event service here; the events are kept in memory.
package events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PurchaseLogger {

    public static final List<String[]> loggedPurchases = Collections.synchronizedList(new ArrayList<>());

    private PurchaseLogger() {
    }

    public static void logPurchase(String purchaseJson, String skuJson, boolean isSubscription) {
        loggedPurchases.add(new String[] {purchaseJson, skuJson, String.valueOf(isSubscription)});
    }
}
