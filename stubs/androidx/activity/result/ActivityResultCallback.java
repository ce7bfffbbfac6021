// Stand-in for androidx.activity's ActivityResultCallback (AAR only): receives a contract's result.
package androidx.activity.result;

public interface ActivityResultCallback<O> {

    void onActivityResult(O result);
}
