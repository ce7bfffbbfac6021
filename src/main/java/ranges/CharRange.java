package ranges;

import app.checks.ComparisonUtils;

public final class CharRange extends CharProgression {
    static {
        new CharRange('\u0001', '\0');
    }

    public final boolean equals(Object other) {
        if (other instanceof CharRange) {
            char c = this.first;
            char c2 = this.last;
            return (ComparisonUtils.compare((int) c, (int) c2) > 0 && ComparisonUtils.compare(((CharRange) other).first, ((CharRange) other).last) > 0) || (c == ((CharRange) other).first && c2 == ((CharRange) other).last);
        }
        return false;
    }

    public final int hashCode() {
        return ComparisonUtils.compare((int) this.first, (int) this.last) > 0 ? -1 : (this.first * 31) + this.last;
    }

    public final String toString() {
        return this.first + ".." + this.last;
    }

    public CharRange(char first, char last) {
        super(first, last);
    }
}
