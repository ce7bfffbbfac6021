// Stand-in for androidx.fragment:fragment's FragmentManager (AAR only): keeps the fragments of an
// activity (or of a parent fragment), runs their transactions and moves them with its state.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;

public class FragmentManager {

    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    final FragmentActivity mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<BackStackRecord> mPending = new ArrayList<>();
    final Handler mHandler = new Handler(Looper.getMainLooper());
    int mState = INITIALIZING;

    FragmentManager(FragmentActivity host) {
        this(host, null);
    }

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public BackStackRecord beginTransaction() {
        return new BackStackRecord(this);
    }

    public Fragment findFragmentById(int id) {
        execPendingActions();
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mContainerId == id || (f.mView != null && f.mView.getId() == id)) {
                return f;
            }
        }
        return null;
    }

    void enqueue(BackStackRecord record, boolean now) {
        if (now) {
            record.run();
        } else {
            mPending.add(record);
            mHandler.post(this::execPendingActions);
        }
    }

    void execPendingActions() {
        while (!mPending.isEmpty()) {
            mPending.remove(0).run();
        }
    }

    void addFragment(Fragment f) {
        if (!mAdded.contains(f)) {
            mAdded.add(f);
        }
        f.mFragmentManager = this;
        moveToState(f, mState);
    }

    void removeFragment(Fragment f) {
        moveToState(f, INITIALIZING);
        mAdded.remove(f);
    }

    void dispatchState(int state) {
        mState = state;
        execPendingActions();
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
    }

    ViewGroup findContainer(int id) {
        if (id == 0) {
            return null;
        }
        View v = mParent != null ? (mParent.mView != null ? mParent.mView.findViewById(id) : null) : mHost.findViewById(id);
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    void moveToState(Fragment f, int newState) {
        if (newState > INITIALIZING && f.mHost == null) {
            f.mHost = mHost;
            f.onAttach(mHost);
            f.onCreate(null);
        }
        if (newState >= ACTIVITY_CREATED && !f.mActivityCreated) {
            if (f.mView == null && f.mContainerId != -1) {
                // A missing container leaves the view unattached; the library throws
                // IllegalArgumentException when no view has the container id.
                f.mContainer = findContainer(f.mContainerId);
                // Always passes null; the library hands back the fragment's saved state after
                // re-creation.
                f.mView = f.onCreateView(f.onGetLayoutInflater(null), f.mContainer, null);
                if (f.mView != null && f.mContainer != null && f.mView.getParent() == null) {
                    f.mContainer.addView(f.mView);
                }
            }
            f.mActivityCreated = true;
            f.onActivityCreated(null);
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchState(ACTIVITY_CREATED);
            }
        }
        if (newState >= STARTED && !f.mStarted) {
            f.mStarted = true;
            f.onStart();
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchState(STARTED);
            }
        }
        if (newState >= RESUMED && !f.mResumed) {
            f.mResumed = true;
            f.onResume();
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchState(RESUMED);
            }
        }
        if (f.mChildFragmentManager != null && newState < f.mChildFragmentManager.mState) {
            f.mChildFragmentManager.dispatchState(newState);
        }
        if (newState < RESUMED && f.mResumed) {
            f.mResumed = false;
            f.onPause();
        }
        if (newState < STARTED && f.mStarted) {
            f.mStarted = false;
            f.onStop();
        }
        if (newState < ACTIVITY_CREATED && f.mActivityCreated) {
            f.mActivityCreated = false;
            f.onDestroyView();
            if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) f.mView.getParent()).removeView(f.mView);
            }
            f.mView = null;
            f.mContainer = null;
        }
        if (newState == INITIALIZING && f.mHost != null) {
            f.onDestroy();
            f.onDetach();
            f.mHost = null;
        }
    }
}
