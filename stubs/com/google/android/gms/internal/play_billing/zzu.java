// Stands in for a Play billing internal under the name the first commit gives it: an unmodifiable
// list, here of the product details of a purchase request.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class zzu extends AbstractList<Object> {

    private final List<Object> items;

    private zzu(List<Object> items) {
        this.items = items;
    }

    /** An empty list. */
    public static zzu i() {
        return new zzu(new ArrayList<>());
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
