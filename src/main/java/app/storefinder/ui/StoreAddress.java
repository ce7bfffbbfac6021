/*
 * Immutable holder that pairs an Android Address with two flags, isPrimary and isVerified, set
 * once in the constructor.
 */
package app.storefinder.ui;

import android.location.Address;

public final class StoreAddress {

    public final Address address;
    public final boolean isPrimary;
    public final boolean isVerified;

    public StoreAddress(final Address address, final boolean isPrimary, final boolean isVerified) {
        this.address = address;
        this.isPrimary = isPrimary;
        this.isVerified = isVerified;
    }

}
