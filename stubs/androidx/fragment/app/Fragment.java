// Stand-in for androidx.fragment:fragment's Fragment (AAR only): a piece of an activity's screen
// that its FragmentManager attaches into a container and takes through its lifecycle.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Bundle mArguments;
    View mView;
    ViewGroup mContainer;
    int mContainerId;
    boolean mActivityCreated;
    boolean mStarted;
    boolean mResumed;
    /**
     * Each base callback sets this, but nothing here clears or checks it; the library throws
     * SuperNotCalledException when an override skips super.
     */
    public boolean mCalled;

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    /**
     * Ignored here; the library keeps the target fragment and request code.
     */
    public void setTargetFragment(Fragment fragment, int requestCode) {
    }

    /**
     * Asks that this instance be kept when its activity is re-created for a configuration change.
     * The stand-in's manager saves no fragment state, so there is nothing to do.
     */
    public void setRetainInstance(boolean retain) {
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final LayoutInflater getLayoutInflater() {
        // Skips onGetLayoutInflater, which the library calls when no inflater is cached, so a
        // DialogFragment's dialog is not made here.
        return LayoutInflater.from(requireContext());
    }

    public View getView() {
        return mView;
    }

    public final Fragment getParentFragment() {
        return mFragmentManager != null ? mFragmentManager.mParent : null;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(requireActivity(), this);
            mChildFragmentManager.mState = mResumed ? FragmentManager.RESUMED : mStarted ? FragmentManager.STARTED
                    : mView != null ? FragmentManager.ACTIVITY_CREATED : FragmentManager.CREATED;
        }
        return mChildFragmentManager;
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onAttach(Context context) {
        mCalled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The inflater handed to onCreateView; a DialogFragment makes its dialog here, before its view. */
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(mHost);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroyView() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onDetach() {
        mCalled = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
