// Stand-in for androidx.fragment:fragment's BackStackRecord (AAR only): a fragment transaction,
// its add/replace/remove operations run by its FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;

public final class BackStackRecord extends FragmentTransaction implements Runnable {

    static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    final FragmentManager mManager;
    final ArrayList<Object[]> mOps = new ArrayList<>();
    boolean mCommitted;

    public BackStackRecord(FragmentManager manager) {
        mManager = manager;
    }

    /**
     * The tag is dropped here; the library stores it on the fragment for findFragmentByTag.
     */
    public void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        fragment.mContainerId = containerViewId;
        mOps.add(new Object[] {opcmd, fragment});
    }

    public BackStackRecord add(int containerViewId, Fragment fragment, String tag) {
        doAddOp(containerViewId, fragment, tag, OP_ADD);
        return this;
    }

    public BackStackRecord add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    @Override
    public BackStackRecord replace(int containerViewId, Fragment fragment) {
        // A zero container id goes through here; the library throws IllegalArgumentException.
        doAddOp(containerViewId, fragment, null, OP_REPLACE);
        return this;
    }

    public BackStackRecord remove(Fragment fragment) {
        mOps.add(new Object[] {OP_REMOVE, fragment});
        return this;
    }

    @Override
    public int commit() {
        return commitInternal(false);
    }

    /**
     * allowStateLoss is ignored: no saved-state check, unlike the library.
     */
    public int commitInternal(boolean allowStateLoss) {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(this, false);
        return -1;
    }

    public void commitNow() {
        mCommitted = true;
        mManager.enqueue(this, true);
    }

    @Override
    public void run() {
        for (Object[] op : mOps) {
            int cmd = (Integer) op[0];
            Fragment f = (Fragment) op[1];
            if (cmd == OP_REPLACE) {
                for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                    if (old != f && old.mContainerId == f.mContainerId) {
                        mManager.removeFragment(old);
                    }
                }
            }
            if (cmd == OP_REMOVE) {
                mManager.removeFragment(f);
            } else {
                mManager.addFragment(f);
            }
        }
    }
}
