// Stands in for the phone-number library's cache of compiled regular expressions (least recently
// used patterns are dropped first) as the first commit names it.
package util.bits;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BundleWrapper {
    public final LinkedHashMap<String, Pattern> cache;

    public BundleWrapper(final int size) {
        this.cache = new LinkedHashMap<String, Pattern>(size, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Pattern> eldest) {
                return size() > size;
            }
        };
    }

    public synchronized Pattern getPattern(String regex) {
        Pattern pattern = cache.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            cache.put(regex, pattern);
        }
        return pattern;
    }
}
