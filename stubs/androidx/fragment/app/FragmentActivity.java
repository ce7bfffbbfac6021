// Stand-in for androidx.fragment:fragment's FragmentActivity (AAR only): an activity whose
// FragmentManager follows its lifecycle and which builds the <fragment> tags of its layouts.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {

    final FragmentManager mFragments = new FragmentManager(this);
    Fragment mRequestingFragment;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.dispatchState(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchState(FragmentManager.ACTIVITY_CREATED);
        mFragments.dispatchState(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.dispatchState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        mFragments.dispatchState(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mFragments.dispatchState(FragmentManager.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchState(FragmentManager.INITIALIZING);
        super.onDestroy();
    }

    /** Builds a layout's {@code <fragment android:name=... android:id=...>} as its fragment's view. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        String className = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
        if (className == null) {
            className = attrs.getAttributeValue(null, "class");
        }
        // No android:tag is read and a missing id is allowed; the library throws when a fragment
        // tag has no id, tag or parent container id.
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", View.NO_ID);
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
        fragment.mContainerId = -1;
        mFragments.addFragment(fragment);
        fragment.mView = fragment.onCreateView(LayoutInflater.from(context),
                parent instanceof ViewGroup ? (ViewGroup) parent : null, null);
        if (fragment.mView == null) {
            fragment.mView = new View(context);
        }
        fragment.mView.setId(id);
        fragment.mContainerId = id;
        return fragment.mView;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Only the latest requester is kept, so another fragment's request takes over the reply;
        // the library routes each reply to the fragment that asked.
        mRequestingFragment = requestCode == -1 ? null : fragment;
        startActivityForResult(intent, requestCode);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        mRequestingFragment = fragment;
        requestPermissions(permissions, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = mRequestingFragment;
        mRequestingFragment = null;
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment f = mRequestingFragment;
        mRequestingFragment = null;
        if (f != null) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
