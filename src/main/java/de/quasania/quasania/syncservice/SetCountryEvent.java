/*
 * Serializable event carrying a country string, stored as given, null included, and returned
 * unchanged by getCountry.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class SetCountryEvent implements Serializable {
    private static final long serialVersionUID = -1103581201165687889L;
    private String country;

    public SetCountryEvent(String country) {
        this.country = country;
    }

    public final String getCountry() {
        return country;
    }
}
