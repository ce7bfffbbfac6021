// Stands in for androidx.lifecycle.viewmodel.CreationExtras: extra values handed to a view-model
// factory, by key.
package androidx.lifecycle.viewmodel;

import java.util.HashMap;

public class CreationExtras {
    public final HashMap values = new HashMap();
}
