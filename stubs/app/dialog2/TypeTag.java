// Stand-in for the Facebook SDK's per-type setters of its Bundle/JSON converter: the first
// commit's JsonBundleConverter registers one per value class and picks the Bundle method by kind.
package app.dialog2;

public final class TypeTag implements CareInstruction {

    public final int kind;

    public TypeTag(int kind) {
        this.kind = kind;
    }
}
