// Stand-in for androidx.fragment:fragment's FragmentTransaction (AAR only): the public type of a
// transaction that FragmentManager.beginTransaction() begins; BackStackRecord carries it out.
package androidx.fragment.app;

public abstract class FragmentTransaction {

    public abstract FragmentTransaction replace(int containerViewId, Fragment fragment);

    public abstract int commit();
}
