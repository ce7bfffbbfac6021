/*
 * Serializable event holding a home position as latitude and longitude, set once by the
 * constructor.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class SetHomeEvent implements Serializable {
    private static final long serialVersionUID = -5159162176967975652L;
    /**
     * Boxed Float, so either coordinate may be null; a caller unboxing a null value gets a
     * NullPointerException.
     */
    private Float lat;
    private Float lng;

    public SetHomeEvent(Float lat, Float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public final Float getLat() {
        return lat;
    }

    public final Float getLng() {
        return lng;
    }
}
