// Stands in for androidx.lifecycle.viewmodel.CreationExtras: extra values handed to a view-model
// factory, by key.
package androidx.lifecycle.viewmodel;

public class CreationExtras {
}
