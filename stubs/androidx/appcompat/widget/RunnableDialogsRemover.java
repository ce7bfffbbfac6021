// Stands in for a Play services internal under the name the first commit gives it: the task that
// delivers a sign-in response on the client's thread. There is no sign-in service here, so no
// response ever arrives and running it has nothing to deliver.
package androidx.appcompat.widget;

public final class RunnableDialogsRemover implements Runnable {

    public RunnableDialogsRemover(Object receiver, int kind, Object response) {
    }

    @Override
    public void run() {
    }
}
