// Stands in for androidx.lifecycle.ViewModel (only the members the project calls): state kept for a
// screen, told once when it is no longer used.
package androidx.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
