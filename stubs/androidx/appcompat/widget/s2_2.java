// Stands in for an appcompat internal interface under the name the first commit gives it: one of
// the callback types that app/log/MultiTypeAdapter implements. Nothing calls a member of it
// through this type, so it declares none.
package androidx.appcompat.widget;

public interface s2_2 {
}
