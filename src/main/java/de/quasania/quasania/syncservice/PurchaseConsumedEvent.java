/*
 * Serializable event holding a consumed purchase's product, token and user id, set once and read
 * through final getters.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class PurchaseConsumedEvent implements Serializable {
    private static final long serialVersionUID = -8010960875544971237L;
    private int userId;
    private String purchaseToken;
    private String purchaseProduct;

    /**
     * Argument order is product, userId, token, unlike the field order, so call sites must pass
     * the product string first.
     */
    public PurchaseConsumedEvent(String purchaseProduct, int userId, String purchaseToken) {
        this.userId = userId;
        this.purchaseToken = purchaseToken;
        this.purchaseProduct = purchaseProduct;
    }

    public final String getPurchaseProduct() {
        return this.purchaseProduct;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final int getUserId() {
        return this.userId;
    }
}
