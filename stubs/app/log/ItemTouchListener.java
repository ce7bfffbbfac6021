// Stands in for Play services' Api description as the first commit names it: the API's name, the
// builder of its clients and the key under which a client is kept.
package app.log;

import com.google.android.gms.common.api.Api;

public class ItemTouchListener {
    public ItemTouchListener(String name, Object clientBuilder, Api.ClientKey clientKey) {
    }
}
