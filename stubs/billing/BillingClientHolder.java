// Stands in for the Play Billing library's BillingClient implementation, which the first commit
// names billing.BillingClientHolder. There is no Play billing service here: the client never gets
// ready, a connection attempt reports "billing unavailable", queries find no products and no
// purchases, and a purchase flow is answered with the failure the library would give. The app
// therefore always sees an unpaid user.
package billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import models.QueryParams;

public final class BillingClientHolder {

    /** Keeps the billing events that the flow logs. */
    public static final class EventLogger {
        public final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        public void logEvent(Object event) {
            events.add(event);
        }
    }

    public final Context context;
    public final QueryResponseListener purchasesListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final EventLogger eventLogger = new EventLogger();
    public final String libraryVersion = "none";

    public boolean supportsSubscriptions;
    public boolean supportsExtraParams;
    public boolean supportsMultiItem;
    public boolean supportsProductDetails;
    public boolean supportsPendingPurchases;
    public boolean supportsAlternativeBilling;
    public boolean supportsOfferIds;
    public boolean supportsSkuPackageName;

    private ExecutorService executor;

    public BillingClientHolder(Context context, QueryResponseListener purchasesListener) {
        this.context = context;
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return false;
    }

    /** Reports the connection result on the main thread: no billing service on this device. */
    public void startConnection(final BillingListener listener) {
        handler.post(() -> listener.onBillingResult(BillingErrorCodes.BILLING_UNAVAILABLE));
    }

    public BillingResult isFeatureSupported(String feature) {
        return BillingErrorCodes.SERVICE_DISCONNECTED;
    }

    public void querySkuDetails(QueryParams params, final SkuDetailsResponseListener listener) {
        handler.post(() -> listener.onSkuDetailsResponse(BillingErrorCodes.SERVICE_DISCONNECTED, null));
    }

    /** Hands the owned purchases of skuType to listener: there are none. */
    public void queryPurchasesAsync(String skuType, final ProductListListener listener) {
        handler.post(() -> listener.onProductDetailsResponse(new ArrayList()));
    }

    /** Hands a failed purchase flow to the purchases listener, as the library does. */
    public void reportResult(BillingResult result) {
        if (purchasesListener != null) {
            purchasesListener.onQueryResponse(result, null);
        }
    }

    /**
     * Runs task on a worker thread. If it has not finished after 95% of timeoutMillis it is
     * cancelled and onTimeout, if given, runs on handler.
     */
    public synchronized Future runWithTimeout(Callable task, long timeoutMillis, final Runnable onTimeout, Handler handler) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        final Future future = executor.submit(task);
        Handler timeoutHandler = handler != null ? handler : this.handler;
        timeoutHandler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, (long) (timeoutMillis * 0.95d));
        return future;
    }

    /** The answer of a billing service that cannot sell: response code 3 and no buy intent. */
    static Bundle unavailableBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        bundle.putString("DEBUG_MESSAGE", BillingErrorCodes.BILLING_UNAVAILABLE.debugMessage);
        return bundle;
    }
}
