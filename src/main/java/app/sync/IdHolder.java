/*
 * Holds one int value, fixed when the object is built.
 */
package app.sync;

public final class IdHolder {
    public final int value;

    public IdHolder(int value) {
        this.value = value;
    }
}
