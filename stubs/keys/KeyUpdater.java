// Stands in for the image loader's option key updater: adds an option's value to a cache key
// digest.
package keys;

import java.security.MessageDigest;

public interface KeyUpdater {
    void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
}
