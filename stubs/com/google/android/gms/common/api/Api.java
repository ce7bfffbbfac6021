// Stands in for Play services' Api (only the nested key the project creates): the key under which
// a client of an API is kept.
package com.google.android.gms.common.api;

public final class Api {
    private Api() {
    }

    public static final class ClientKey {
    }
}
