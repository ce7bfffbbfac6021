/*
 * Stores one of four per-user checkbox flags, picked by the action code given at construction: 0,
 * 1, 2, or any other value. Each branch writes the new Boolean through SyncManager, sets the
 * checkbox by hand and returns false, so the preference framework does not store the value itself.
 * The value must be a Boolean, or the cast throws.
 */
package app.account;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.sync.SyncManager;

import java.io.Serializable;

public final class BooleanPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * Selects the branch in onPreferenceChange; values other than 0, 1 and 2, negative ones
     * included, all reach the default branch.
     */
    public final int action;
    public final CheckBoxPreference preference;

    @Override
    public final boolean onPreferenceChange(Preference changed, Object value) {
        switch (action) {
            case 0:
                SyncManager.getInstance().putPrefForUser((Boolean) value,
                        "us_mapSaveFilters");
                preference.setChecked((Boolean) value);
                return false;

            case 1:
                // reset any store finder filters and or search strings
                SyncManager.getInstance().putPrefForUser((Boolean) value,
                        "us_mapUseAndFilter");
                SyncManager.getInstance().putPrefForUser("", "storeFinderSearchFilter");
                SyncManager.getInstance().putPrefForUser("", "storeFinderSearchTerm");
                // The latest element is reset with -1, next to the two emptied strings above.
                SyncManager.getInstance().putPrefForUser(-1, "storeFinderSearchLatestElement");
                preference.setChecked((Boolean) value);
                return false;

            case 2:
                SyncManager.getInstance().putPrefForUser((Boolean) value, "us_mergeNotificationsInOverview");
                SyncManager.getInstance().resetNotifications();
                preference.setChecked((Boolean) value);
                return false;

            default:
                SyncManager.getInstance().putPrefForUser((Boolean) value, "us_fabricsMarketNotifyEnable");
                preference.setChecked((Boolean) value);
        }

        // Only the default branch falls through to here, and it returns false like the other
        // branches.
        return false;
    }

    public BooleanPreferenceChangeListener(CheckBoxPreference preference, int action) {
        this.action = action;
        this.preference = preference;
    }

}
