/*
 * Serializable event carrying one ad id, fixed at construction and read back through getAdId.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class AdClickEvent implements Serializable {
    private static final long serialVersionUID = -4768203160125472924L;
    int adId;

    public AdClickEvent(int adId) {
        this.adId = adId;
    }

    public final int getAdId() {
        return adId;
    }
}
