/*
 * Mutable holder for the state of a single purchase or product request.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;

public final class BillingRequestState {
    public zzu details;
    public ArrayList productList;
    public boolean ready;
    public boolean hasPendingPurchase;
    public androidx.activity.result.h_2 purchaseParams;
    public String productId;
    public String productType;
}
