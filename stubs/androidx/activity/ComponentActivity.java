// Stand-in for androidx.activity's ComponentActivity (AAR only): an activity that launches
// activity-result contracts and hands their results to the registered callbacks.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComponentActivity extends Activity implements LifecycleOwner {

    private final ActivityLifecycle mLifecycle = new ActivityLifecycle();

    private final Map<Integer, Object[]> mResultCallbacks = new HashMap<>();
    private int mNextRequestCode = 0x10000;

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycle.handle(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycle.handle(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycle.handle(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        mLifecycle.handle(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycle.handle(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycle.handle(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    /** The activity's lifecycle state, told to the observers that take events. */
    final class ActivityLifecycle extends Lifecycle {
        private State mState = State.INITIALIZED;
        private final ArrayList<LifecycleObserver> mObservers = new ArrayList<>();

        void handle(Event event) {
            mState = event.getTargetState();
            for (LifecycleObserver observer : new ArrayList<>(mObservers)) {
                if (observer instanceof LifecycleEventObserver) {
                    ((LifecycleEventObserver) observer).onStateChanged(ComponentActivity.this, event);
                }
            }
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            // The observer is only added. AndroidX's LifecycleRegistry also replays events to
            // bring a new observer up to the current state.
            mObservers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            mObservers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return mState;
        }
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            final ActivityResultContract<I, O> contract, final ActivityResultCallback<O> callback) {
        // No check on the state here. AndroidX throws IllegalStateException when an activity
        // registers once it is STARTED.
        final int requestCode = mNextRequestCode++;
        mResultCallbacks.put(requestCode, new Object[] {contract, callback});
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = contract.createIntent(ComponentActivity.this, input);
                if (ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(
                            ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Object[] entry = mResultCallbacks.get(requestCode);
        if (entry == null) {
            return false;
        }
        // The result goes to the callback at once. AndroidX holds results that arrive before
        // ON_START and delivers them when the activity starts.
        Object output = ((ActivityResultContract<Object, Object>) entry[0]).parseResult(resultCode, data);
        ((ActivityResultCallback<Object>) entry[1]).onActivityResult(output);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent()
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!dispatchResult(requestCode, RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
