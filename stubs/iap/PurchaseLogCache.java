// Stands in for the Facebook SDK's cache of purchases already logged, which the first commit names
// iap.PurchaseLogCache. Entries are "token;seconds"; loadCache reads them from the preferences
// once they are set and keeps the tokens of the last day.
package iap;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PurchaseLogCache {

    public static SharedPreferences sharedPreferences;
    public static CopyOnWriteArraySet<String> cachedPurchaseSet = new CopyOnWriteArraySet<>();
    public static final Map<String, Long> cachedPurchaseMap = new ConcurrentHashMap<>();

    private PurchaseLogCache() {
    }

    public static void loadCache() {
        if (sharedPreferences == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000L;
        Set<String> stored = sharedPreferences.getStringSet("PURCHASE_DETAILS_SET", null);
        CopyOnWriteArraySet<String> kept = new CopyOnWriteArraySet<>();
        cachedPurchaseMap.clear();
        if (stored != null) {
            for (String entry : stored) {
                String[] parts = entry.split(";", 2);
                try {
                    long time = Long.parseLong(parts[1]);
                    if (now - time <= 86400L) {
                        kept.add(entry);
                        cachedPurchaseMap.put(parts[0], time);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }
        cachedPurchaseSet = kept;
    }
}
