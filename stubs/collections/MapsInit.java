// Stands in for the Kotlin runtime's progression helper (the last element of a stepped range).
package collections;

public final class MapsInit {
    private MapsInit() {
    }

    private static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }

    /**
     * The last value that start reaches by whole steps without passing end, e.g. 1..10 step 3
     * gives 10 and 1..9 step 3 gives 7.
     */
    public static int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        if (step < 0) {
            return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
        }
        throw new IllegalArgumentException("Step is zero.");
    }
}
