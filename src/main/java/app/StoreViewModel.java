/*
 * A ViewModel that holds a SparseValues store. When cleared, it passes the first stored value to
 * e_2.w, then nulls every slot and resets the size to zero.
 */
package app;

import androidx.activity.e_2;
import androidx.lifecycle.ViewModel;

import collection.SparseValues;

public final class StoreViewModel extends ViewModel {
    public static final SharedHelpers factory = new SharedHelpers();
    public final SparseValues store = new SparseValues();

    @Override
    public final void onCleared() {
        SparseValues entries = this.store;
        int size = entries.size;
        if (size > 0) {
            e_2.w(entries.values[0]);
        }
        Object[] values = entries.values;
        for (int index = 0; index < size; index++) {
            values[index] = null;
        }
        entries.size = 0;
    }
}
