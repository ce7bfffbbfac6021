/*
 * Checks that OpeningHours.toDisplayStrings lays the week out as two columns, day names and times,
 * that stay level line by line, and that it gives null when no day has any time.
 */
package de.quasania.quasania.storefinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OpeningHoursTest {

    private static final String[] DAYS = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};

    @Test
    public void columnsStayLevelWithTwoSlotsAndClosedDays() {
        OpeningHours hours = new OpeningHours(new String[] {"9-12", "14-18"}, new String[] {"9-18"}, null,
                new String[0], new String[] {"9-18"}, new String[] {"10-14"}, null, DAYS, "closed");

        // Monday's two slots take two lines, so the day column adds an empty line after Mo to stay
        // level with them. Null and empty arrays alike show the closing word.
        assertArrayEquals(new String[] {
                "Mo\n\nTu\nWe\nTh\nFr\nSa\nSu\n",
                "9-12\n14-18\n9-18\nclosed\nclosed\n9-18\n10-14\nclosed\n"}, hours.toDisplayStrings());
    }

    @Test
    public void noTimesAtAllGivesNothingToShow() {
        OpeningHours hours = new OpeningHours(null, null, null, null, new String[0], null, null, DAYS, "closed");

        assertNull(hours.toDisplayStrings());
    }
}
