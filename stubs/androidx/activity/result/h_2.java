// Stands in for a library class under the name the first commit gives it: the parameters of a
// subscription update in a Play billing purchase (old purchase token F, replace mode b, proration
// mode s, original external transaction id G).
package androidx.activity.result;

public final class h_2 {

    public Object F;
    public int b;
    public int s;
    public Object G;

    public h_2(Object unused) {
    }
}
