// Stands in for the work library's key/value preference row (table Preference: key, long_value)
// as the first commit names it in this package.
package app.log;

public class Preference {
    public final String key;
    public final Long value;

    public Preference(String key, Long value) {
        this.key = key;
        this.value = value;
    }
}
