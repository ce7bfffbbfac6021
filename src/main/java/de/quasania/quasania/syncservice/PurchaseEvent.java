/*
 * Serializable snapshot of one purchase: a numeric type, the user id, order and product ids, the
 * token, raw json, price and currency as strings, and the purchase time as a long. Fields are
 * private, written only by the constructor and exposed through final getters, so an instance does
 * not change after creation.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class PurchaseEvent implements Serializable {
    private static final long serialVersionUID = 7639372064014660400L;
    private int type;
    private int userId;
    private String orderId;
    private String productId;
    private String purchaseToken;
    private String json;
    private String price;
    private String currency;
    private long purchaseTime;

    /**
     * Parameters run price, currency, json while the fields list json first, so keep this order at
     * call sites; nothing is validated, so null strings are stored as passed.
     */
    public PurchaseEvent(int type, int userId, String orderId, String productId, String purchaseToken,
                         String price, String currency, String json, long purchaseTime) {
        this.type = type;
        this.userId = userId;
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.json = json;
        this.price = price;
        this.currency = currency;
        this.purchaseTime = purchaseTime;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final String getJson() {
        return this.json;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final long getPurchaseTime() {
        return this.purchaseTime;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final int getType() {
        return this.type;
    }

    public final int getUserId() {
        return this.userId;
    }
}
