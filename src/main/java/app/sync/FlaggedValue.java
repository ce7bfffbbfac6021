/*
 * Holds an Integer and a boolean flag; the no-argument constructor leaves value null and flag
 * false.
 */
package app.sync;

public final class FlaggedValue {

    public Integer value;

    public boolean flag;

    public FlaggedValue(final Integer integer, final boolean flag) {
        value = integer;
        this.flag = flag;
    }

    public FlaggedValue() {
        flag = false;
    }
}
