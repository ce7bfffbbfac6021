// Stand-in for androidx.activity's ActivityResultLauncher (AAR only): starts a registered
// activity-result contract.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {

    public abstract void launch(I input);
}
