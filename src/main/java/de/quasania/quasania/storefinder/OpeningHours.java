/*
 * Holds a week of opening times, one string array per day from Monday to Sunday, together with a
 * label for each day and a text for days without times. toDisplayStrings turns them into two
 * newline-joined columns meant to sit side by side, day labels on the left and times on the right,
 * with the lines of both kept aligned.
 */
package de.quasania.quasania.storefinder;

import java.io.Serializable;

public class OpeningHours implements Serializable {

    private static final long serialVersionUID = -5112064004493981852L;

    private String[][] times;
    private String[] daynames;
    private String closed;

    public OpeningHours(final String[] mo,
                        final String[] tu,
                        final String[] we,
                        final String[] th,
                        final String[] fr,
                        final String[] sa,
                        final String[] su,
                        final String[] daynames,
                        final String closed) {
        // The fixed Monday-to-Sunday order matters because toDisplayStrings pairs times[i] with
        // daynames[i], so daynames needs at least seven entries in the same order.
        this.times = new String[][]{mo, tu, we, th, fr, sa, su};
        this.daynames = daynames;
        this.closed = closed;
    }

    public final String[] toDisplayStrings() {
        boolean isClosed = true;
        StringBuilder left = new StringBuilder();
        StringBuilder right = new StringBuilder();
        int i = 0;

        for (String[] day : this.times) {
            left.append(this.daynames[i++]);
            if (day != null && day.length > 0) {
                for (String time : day) {
                    // Each time adds one line break to the left column, so two ranges give left
                    // "Mo\n\n" against right "9-12\n14-18\n" and the columns stay aligned.
                    left.append("\n");
                    right.append(time).append("\n");
                }
                isClosed = false;
            } else {
                left.append("\n");
                right.append(this.closed).append("\n");
            }
        }
        // Null means no day has any time at all, so callers can show nothing instead of seven
        // closed rows.
        if (isClosed) return null;
        return new String[] { left.toString(), right.toString() };
    }

    public final String[][] getTimes() {
        return times;
    }
}
