/*
 * An inclusive int range with step 1, built on IntProgression. Every empty range compares equal to
 * every other.
 */
package ranges;

public final class IntRange extends IntProgression {
    public static final IntRange EMPTY = new IntRange(1, 0);

    public final boolean equals(Object that) {
        if (that instanceof IntRange) {
            // For example, 5..1 equals EMPTY (1..0). Both are empty, even though their bounds
            // differ.
            return isEmpty() && ((IntRange) that).isEmpty() || (this.first == ((IntRange) that).first && this.last == ((IntRange) that).last);
        }
        return false;
    }

    public final int hashCode() {
        // Empty ranges share -1, which keeps hashCode consistent with equals.
        return isEmpty() ? -1 : (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int start, int last) {
        super(start, last, 1);
    }
}
