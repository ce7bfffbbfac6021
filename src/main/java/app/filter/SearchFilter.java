/*
 * An Android Filter whose behaviour is chosen by the int type, with owner cast to the matching
 * adapter in every branch. Type 0 loads search suggestions into a cursor. Type 1 geocodes
 * addresses, type 2 filters projects, type 3 filters stores and type 4 filters user entries. Any
 * other type prefix-matches the strings of a FilterableSpinnerAdapter. performFiltering builds
 * FilterResults on the Filter's worker thread. publishResults then runs on the UI thread, copies
 * those results into the same owner and refreshes it, so both methods must read type the same way.
 */
package app.filter;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.appcompat.widget.SuggestionsAdapter;

import com.google.android.gms.maps.model.LatLng;

import de.quasania.quasania.R;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectListAdapter;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserListAdapter;
import de.quasania.quasania.user.UserListEntry;

import app.storefinder.ui.StoreSearchResultAdapter;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FilterableSpinnerAdapter;
import app.log.AppResourceHolder;

import listeners.AddressAdapter;
import listeners.AddressItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class SearchFilter extends Filter {
    /**
     * Adapter whose concrete class depends on type; each branch casts it, so a mismatched pair
     * throws ClassCastException, which some branches catch and log.
     */
    public final Object owner;
    public final int type;

    public SearchFilter(BaseAdapter adapter, int type) {
        this.type = type;
        this.owner = adapter;
    }

    /**
     * A CursorAdapterOwner always gets type 0, the suggestions cursor path.
     */
    public SearchFilter(CursorAdapterOwner cursorAdapterOwner) {
        this.type = 0;
        this.owner = cursorAdapterOwner;
    }

    /**
     * Keeps the itemsCopy entries whose lowercase form starts with the lowercase query; for
     * example, "ba" keeps "Banana" and "basil" but not "Abacus". A null query or any exception
     * yields empty results with count 0 and values null.
     */
    private FilterResults filterStrings(CharSequence charSequence) {
        try {
            if (charSequence != null) {
                ArrayList arrayList = new ArrayList();
                Iterator<String> iterator = ((FilterableSpinnerAdapter) this.owner).itemsCopy.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    // Both sides are lowercased with the default locale, so the match ignores
                    // case.
                    if (next.toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        arrayList.add(next);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = arrayList;
                filterResults.count = arrayList.size();
                return filterResults;
            }
            return new FilterResults();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return new FilterResults();
        }
    }

    @Override
    public final CharSequence convertResultToString(Object obj) {
        // Type 0 delegates to SuggestionsAdapter.convertToString, so a chosen suggestion row
        // becomes the text the adapter defines.
        switch (this.type) {
            case 0:
                Cursor cursor = (Cursor) obj;
                SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) ((CursorAdapterOwner) this.owner);
                return suggestionsAdapter.convertToString(cursor);
            default:
                return super.convertResultToString(obj);
        }
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        String str;
        switch (this.type) {
            case 0:
                SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) ((CursorAdapterOwner) this.owner);
                // A null query is searched as an empty string rather than skipped.
                if (charSequence == null) {
                    str = "";
                } else {
                    suggestionsAdapter.getClass();
                    str = charSequence.toString();
                }
                View view = suggestionsAdapter.mSearchView;
                Cursor cursor;
                // 0 is View.VISIBLE; suggestions are only queried while the search view and its
                // window are both shown, otherwise the result is a null cursor.
                if (view.getVisibility() == 0 && view.getWindowVisibility() == 0) {
                    try {
                        // Asks for at most 50 suggestion rows.
                        cursor = suggestionsAdapter.getSearchManagerSuggestions(suggestionsAdapter.mSearchable, str, 50);
                        if (cursor != null) {
                            // Touches the cursor so the query runs on this thread.
                            cursor.getCount();
                        }
                    } catch (RuntimeException e) {
                        // A failing query is logged as a warning and treated like no results.
                        Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                        cursor = null;
                    }
                } else {
                    cursor = null;
                }
                FilterResults filterResults = new FilterResults();
                // count mirrors the cursor's row count; a null cursor gives count 0 and null
                // values.
                if (cursor != null) {
                    filterResults.count = cursor.getCount();
                    filterResults.values = cursor;
                } else {
                    filterResults.count = 0;
                    filterResults.values = null;
                }
                return filterResults;
            case 1:
                FilterResults addressResults = new FilterResults();
                if (charSequence != null) {
                    AddressAdapter addressAdapter = (AddressAdapter) this.owner;
                    Context context = addressAdapter.context;
                    // The geocoder query is built by e_2.h from the typed text and the literal "
                    // Europa".
                    String query = e_2.h(charSequence.toString(), " Europa");
                    ArrayList arrayList = new ArrayList();
                    // Results are requested with the German locale.
                    Geocoder geocoder = new Geocoder(context, Locale.GERMAN);
                    // The toast is built up front but only shown when the geocoder throws; 1 is
                    // Toast.LENGTH_LONG.
                    Toast toast = Toast.makeText(context, R.string.choose_latlng_no_network_cant_complete_address, 1);
                    try {
                        // At most 15 candidate addresses are requested.
                        List<Address> fromLocationName = geocoder.getFromLocationName(query, 15);
                        int i = 0;
                        while (true) {
                            if (i >= fromLocationName.size()) {
                                break;
                            }
                            Address address = fromLocationName.get(i);
                            // An index of -1 means the address has no lines, so it is skipped.
                            if (address.getMaxAddressLineIndex() != -1) {
                                arrayList.add(new AddressItem(address));
                            }
                            i++;
                        }
                        toast.cancel();
                    } catch (IOException e) {
                        // Failure toasts are throttled to one per 12000 ms. With the last one at
                        // 100000, a failure at 110000 gives 98000, which is not greater, so
                        // nothing shows. A failure at 113000 gives 101000, so the toast shows and
                        // the time is updated.
                        if (System.currentTimeMillis() - 12000 > addressAdapter.lastToastTime) {
                            addressAdapter.lastToastTime = System.currentTimeMillis();
                            // 48 is Gravity.TOP, shifted 180 px down.
                            toast.setGravity(48, 0, 180);
                            toast.show();
                        }
                    }
                    // Drops results outside the fixed latitude/longitude box.
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        AddressItem addressItem = (AddressItem) it.next();
                        Address address = addressItem.address;
                        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        double latitude = latLng.latitude;
                        // Bounds are inclusive: latitude 45.769663..55.168071 and longitude
                        // 5.288303..17.285373. For example, 48.1/11.6 reaches continue and is
                        // kept, while latitude 59.3 falls through to remove.
                        if (!(latitude < 45.769663d) && !(latitude > 55.168071d)) {
                            double longitude = latLng.longitude;
                            if (!(longitude < 5.288303d) && !(longitude > 17.285373d)) {
                                continue;
                            }
                        }
                        it.remove();
                    }
                    // Only a non-null query fills values and count; otherwise the empty results go
                    // out with count 0.
                    addressResults.values = arrayList;
                    addressResults.count = arrayList.size();
                }
                return addressResults;
            case 2:
                ArrayList projectList = new ArrayList();
                FilterResults projectResults = new FilterResults();
                try {
                    // Full filtering runs when there is query text or the search area is VISIBLE
                    // (0). Otherwise the else branch applies only the state filter, without page
                    // filters or sorting.
                    if (!TextUtils.isEmpty(charSequence) || ((ProjectListAdapter) this.owner).fragment.searchArea.getVisibility() == 0) {
                        if (((ProjectListAdapter) this.owner).fragment.projects != null) {
                            // Collects the page-count keys mapped to true; an empty set means no
                            // page-count restriction.
                            HashSet hashSet = new HashSet();
                            Iterator typeIterator = ((ProjectListAdapter) this.owner).fragment.filterTypeSelected.keySet().iterator();
                            while (typeIterator.hasNext()) {
                                Integer num = (Integer) typeIterator.next();
                                if (((Boolean) ((ProjectListAdapter) this.owner).fragment.filterTypeSelected.get(num)).booleanValue()) {
                                    hashSet.add(num);
                                }
                            }
                            // Splitting a spaces-only query such as "   " yields an empty array,
                            // so no text test runs and only the state and page filters decide.
                            String[] terms = charSequence.toString().split(" ");
                            for (int i = 0; i < terms.length; i++) {
                                terms[i] = terms[i].toLowerCase();
                            }
                            Iterator projectIterator = ((ProjectListAdapter) this.owner).fragment.projects.iterator();
                            while (projectIterator.hasNext()) {
                                Project project = (Project) projectIterator.next();
                                // filterType 0 keeps all projects. Types 1, 2 and 3 require state
                                // 0, 1 and 2 in turn, and any other filterType value also keeps
                                // all.
                                boolean include = !(((ProjectListAdapter) this.owner).fragment.filterType != 0 && (((ProjectListAdapter) this.owner).fragment.filterType == 3 && project.getState() != 2 || ((ProjectListAdapter) this.owner).fragment.filterType == 2 && project.getState() != 1 || ((ProjectListAdapter) this.owner).fragment.filterType == 1 && project.getState() != 0));
                                if (include && hashSet.size() > 0 && !hashSet.contains(project.getPageCount())) {
                                    include = false;
                                }
                                if (include) {
                                    // Every term must satisfy matchesSearch; "red dress" needs
                                    // both "red" and "dress" to match, and the first miss stops
                                    // the loop.
                                    if (terms.length > 0) {
                                        int length = terms.length;
                                        int i = 0;
                                        while (true) {
                                            if (i >= length) {
                                                include = true;
                                                break;
                                            } else if (!project.matchesSearch(terms[i])) {
                                                include = false;
                                                break;
                                            } else {
                                                i++;
                                            }
                                        }
                                    } else {
                                        include = true;
                                    }
                                }
                                if (include) {
                                    projectList.add(project);
                                }
                            }
                        }
                        // Only the search branch sorts, using the fragment's comparator; the else
                        // branch keeps source order.
                        Collections.sort(projectList, ((ProjectListAdapter) this.owner).fragment.comparator);
                        projectResults.values = projectList;
                        projectResults.count = projectList.size();
                    } else {
                        // No text and a hidden search area: only the state filter is applied.
                        for (Project project : (ArrayList<Project>) ((ProjectListAdapter) this.owner).fragment.projects) {
                            if (((ProjectListAdapter) this.owner).fragment.filterType == 0 || (((ProjectListAdapter) this.owner).fragment.filterType == 3 && project.getState() == 2) || ((((ProjectListAdapter) this.owner).fragment.filterType == 2 && project.getState() == 1) || (((ProjectListAdapter) this.owner).fragment.filterType == 1 && project.getState() == 0))) {
                                projectList.add(project);
                            }
                        }
                        projectResults.values = projectList;
                        projectResults.count = projectList.size();
                    }
                } catch (Exception e) {
                    // On an exception projectResults keeps null values, which publishResults
                    // treats as "leave the list as is".
                    AppResourceHolder.getInstance().logException(e);
                }
                return projectResults;
            case 3:
                ArrayList storeList = new ArrayList();
                FilterResults storeResults = new FilterResults();
                try {
                    // An empty query gives an empty store list, not all stores.
                    if (TextUtils.isEmpty(charSequence)) {
                        storeResults.values = storeList;
                        storeResults.count = 0;
                    } else {
                        if (((StoreSearchResultAdapter) this.owner).activity.allStores != null) {
                            String[] terms = charSequence.toString().split(" ");
                            for (int i = 0; i < terms.length; i++) {
                                terms[i] = terms[i].toLowerCase();
                            }
                            Iterator storeIterator = ((StoreSearchResultAdapter) this.owner).activity.allStores.iterator();
                            while (storeIterator.hasNext()) {
                                Store store = (Store) storeIterator.next();
                                // Name and city are lowercased once per store; the accent-stripped
                                // copies below are derived from them.
                                String name = store.getName().toLowerCase();
                                String city = store.getCity().toLowerCase();
                                Boolean matches = null;
                                for (String term : terms) {
                                    AppUtils.getInstance().getClass();
                                    String plainName = AppUtils.removeAccents(name);
                                    AppUtils.getInstance().getClass();
                                    String plainCity = AppUtils.removeAccents(city);
                                    // With matchAll every set filter must hold, otherwise at least one set filter must hold.
                                    if (((StoreSearchResultAdapter) this.owner).activity.mapFilterEnabled) {
                                        // matches starts null and, once FALSE, blocks later terms,
                                        // so a store is kept only if every term matches; a
                                        // spaces-only query leaves it null and drops the store.
                                        if (matches == null || matches.booleanValue()) {
                                            // The raw lowercase name, city and zip code are tried
                                            // first; only on a miss or a failed feature check is
                                            // the test redone with accent-stripped name and city.
                                            // For example, the term "cafe" misses "café" but
                                            // matches its stripped form.
                                            if (!name.contains(term) && !city.contains(term) && !store.getZipcode().contains(term)
                                                    || ((StoreSearchResultAdapter) this.owner).activity.haberdasheryEnabled && !store.hasHaberdashery()
                                                    || ((StoreSearchResultAdapter) this.owner).activity.fabricEnabled && !store.hasFabric()
                                                    || ((StoreSearchResultAdapter) this.owner).activity.courseEnabled && !store.hasSewingCourse()
                                                    || ((StoreSearchResultAdapter) this.owner).activity.sewingMachineEnabled && !store.hasSewingMachine()) {
                                                // With fabric and course flags set, a store with
                                                // fabric but no course fails here, because every set
                                                // feature is required.
                                                matches = (plainName.contains(term) || plainCity.contains(term) || store.getZipcode().contains(term))
                                                        && (!((StoreSearchResultAdapter) this.owner).activity.haberdasheryEnabled || store.hasHaberdashery())
                                                        && (!((StoreSearchResultAdapter) this.owner).activity.fabricEnabled || store.hasFabric())
                                                        && (!((StoreSearchResultAdapter) this.owner).activity.courseEnabled || store.hasSewingCourse())
                                                        && (!((StoreSearchResultAdapter) this.owner).activity.sewingMachineEnabled || store.hasSewingMachine());
                                            } else {
                                                matches = Boolean.TRUE;
                                            }
                                        }
                                    } else if (matches == null || matches.booleanValue()) {
                                        if (!name.contains(term) && !city.contains(term) && !store.getZipcode().contains(term)
                                                || (!((StoreSearchResultAdapter) this.owner).activity.haberdasheryEnabled || !store.hasHaberdashery())
                                                && (!((StoreSearchResultAdapter) this.owner).activity.fabricEnabled || !store.hasFabric())
                                                && (!((StoreSearchResultAdapter) this.owner).activity.courseEnabled || !store.hasSewingCourse())
                                                && (!((StoreSearchResultAdapter) this.owner).activity.sewingMachineEnabled || !store.hasSewingMachine())) {
                                            // In this branch the same store would pass if its text
                                            // matches, since one set feature present is enough.
                                            matches = (plainName.contains(term) || plainCity.contains(term) || store.getZipcode().contains(term))
                                                    && (((StoreSearchResultAdapter) this.owner).activity.haberdasheryEnabled && store.hasHaberdashery()
                                                    || ((StoreSearchResultAdapter) this.owner).activity.fabricEnabled && store.hasFabric()
                                                    || ((StoreSearchResultAdapter) this.owner).activity.courseEnabled && store.hasSewingCourse()
                                                    || ((StoreSearchResultAdapter) this.owner).activity.sewingMachineEnabled && store.hasSewingMachine());
                                        } else {
                                            matches = Boolean.TRUE;
                                        }
                                    }
                                }
                                // Only stores whose final matches value is TRUE are kept.
                                if (matches != null && matches.booleanValue()) {
                                    storeList.add(store);
                                }
                            }
                        }
                        // Uses Store's natural ordering.
                        Collections.sort(storeList);
                        storeResults.values = storeList;
                        storeResults.count = storeList.size();
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return storeResults;
            case 4:
                // True only when proximity search is checked and the distance map exists; it
                // limits the list to users with a distance entry.
                boolean favoritesOnly = ((UserListAdapter) this.owner).fragment.proximitySearch.isChecked() && ((UserListAdapter) this.owner).fragment.distancesByUserId != null;
                ArrayList entryList = new ArrayList();
                FilterResults entryResults = new FilterResults();
                try {
                    // With no text and no proximity limit, values is the fragment's allUsers list
                    // itself, unsorted.
                    if (TextUtils.isEmpty(charSequence) && !favoritesOnly) {
                        entryResults.values = ((UserListAdapter) this.owner).fragment.allUsers;
                        entryResults.count = ((UserListAdapter) this.owner).fragment.allUsers.size();
                    } else {
                        if (((UserListAdapter) this.owner).fragment.allUsers != null) {
                            String[] terms = charSequence.toString().split(" ");
                            for (int i = 0; i < terms.length; i++) {
                                terms[i] = terms[i].toLowerCase();
                            }
                            Iterator entryIterator = ((UserListAdapter) this.owner).fragment.allUsers.iterator();
                            while (entryIterator.hasNext()) {
                                UserListEntry userListEntry = (UserListEntry) entryIterator.next();
                                // A user passes the proximity check only if the map is non-empty
                                // and holds the user's id, so an empty map excludes everyone.
                                boolean containsKey = (favoritesOnly && ((UserListAdapter) this.owner).fragment.distancesByUserId != null && ((UserListAdapter) this.owner).fragment.distancesByUserId.size() > 0) ? ((UserListAdapter) this.owner).fragment.distancesByUserId.containsKey(Integer.valueOf(userListEntry.user.getUserId())) : false;
                                if (!favoritesOnly || containsKey) {
                                    User user = userListEntry.user;
                                    String username = user.getUsername().toLowerCase();
                                    String displayName = user.getDisplayName().toLowerCase();
                                    Boolean matches = Boolean.TRUE;
                                    // Unlike stores, a spaces-only query gives no terms here, so
                                    // matches stays TRUE and every remaining user is kept.
                                    if (terms.length > 0) {
                                        Boolean termMatches = null;
                                        for (String term : terms) {
                                            AppUtils.getInstance().getClass();
                                            String plainUsername = AppUtils.removeAccents(username);
                                            AppUtils.getInstance().getClass();
                                            String plainDisplayName = AppUtils.removeAccents(displayName);
                                            // Same all-terms rule as for stores: raw lowercase
                                            // names first, then accent-stripped ones, and a FALSE
                                            // stops later terms.
                                            if (termMatches == null || termMatches.booleanValue()) {
                                                if (username.contains(term) || displayName.contains(term)) {
                                                    termMatches = Boolean.TRUE;
                                                } else {
                                                    termMatches = !plainUsername.contains(term) && !plainDisplayName.contains(term) ? Boolean.FALSE : Boolean.TRUE;
                                                }
                                            }
                                        }
                                        matches = termMatches;
                                    }
                                    if (matches.booleanValue()) {
                                        // Entries come straight from allUsers and are reused, so
                                        // distance is set from the map or reset to null to drop a
                                        // value from an earlier run.
                                        if (favoritesOnly && ((UserListAdapter) this.owner).fragment.distancesByUserId != null && ((UserListAdapter) this.owner).fragment.distancesByUserId.containsKey(user.getUserId())) {
                                            userListEntry.distance = (Double) ((UserListAdapter) this.owner).fragment.distancesByUserId.get(user.getUserId());
                                        } else {
                                            userListEntry.distance = null;
                                        }
                                        entryList.add(userListEntry);
                                    }
                                }
                            }
                        }
                        // Uses UserListEntry's natural ordering.
                        Collections.sort(entryList);
                        entryResults.values = entryList;
                        entryResults.count = entryList.size();
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return entryResults;
            default:
                return filterStrings(charSequence);
        }
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        switch (this.type) {
            case 0:
                Cursor cursor = ((CursorHolder) ((CursorAdapterOwner) this.owner)).cursor;
                Object obj = filterResults.values;
                // The cursor is swapped only for a new, different, non-null cursor;
                // CursorAdapter.changeCursor closes the old one, and null results keep the current
                // cursor.
                if (obj != null && obj != cursor) {
                    Cursor newCursor = (Cursor) obj;
                    ((SuggestionsAdapter) ((CursorAdapterOwner) this.owner)).changeCursor(newCursor);
                    return;
                }
                return;
            case 1:
                // With no results the items are kept and views are told the data is invalid.
                if (filterResults == null || filterResults.count <= 0) {
                    ((AddressAdapter) this.owner).notifyDataSetInvalidated();
                    return;
                }
                AddressAdapter addressAdapter = (AddressAdapter) this.owner;
                // The adapter's items are replaced by the filtered list before the refresh.
                addressAdapter.items = (ArrayList) filterResults.values;
                addressAdapter.notifyDataSetChanged();
                return;
            case 2:
                // Null values, as left by a caught exception, keep the current list.
                if (filterResults.values == null) {
                    return;
                }
                try {
                    ((ProjectListAdapter) this.owner).setNotifyOnChange(false);
                    ((ProjectListAdapter) this.owner).clear();
                    ((ProjectListAdapter) this.owner).addAll((ArrayList) filterResults.values);
                    ((ProjectListAdapter) this.owner).notifyDataSetChanged();
                    ((ProjectListAdapter) this.owner).fragment.updateCountText();
                    ((ProjectListAdapter) this.owner).fragment.updateEmptyState();
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            case 3:
                // stores is replaced and the adapter is refilled store by store; null results skip
                // this but still refresh below.
                if (filterResults != null) {
                    StoreSearchResultAdapter storeSearchResultAdapter = (StoreSearchResultAdapter) this.owner;
                    storeSearchResultAdapter.stores = (ArrayList) filterResults.values;
                    storeSearchResultAdapter.clear();
                    if (storeSearchResultAdapter.stores != null) {
                        Iterator<Store> it = storeSearchResultAdapter.stores.iterator();
                        while (it.hasNext()) {
                            storeSearchResultAdapter.add(it.next());
                        }
                    }
                }
                ((StoreSearchResultAdapter) this.owner).notifyDataSetChanged();
                try {
                    // The flag is used once: it is cleared, then the list scrolls to the cached
                    // store whose id is in the int pref "storeFinderSearchLatestElement" (default
                    // -1).
                    if (((StoreSearchResultAdapter) this.owner).activity.latestElementFound) {
                        ((StoreSearchResultAdapter) this.owner).activity.latestElementFound = false;
                        ((StoreSearchResultAdapter) this.owner).activity.resultsList.setSelection(((StoreSearchResultAdapter) this.owner).activity.storeAdapter.getPosition((Store) SyncManager.getInstance().getCache().get(SyncManager.getInstance().getIntPref(-1, "storeFinderSearchLatestElement"))));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            case 4:
                try {
                    ((UserListAdapter) this.owner).setNotifyOnChange(false);
                    ((UserListAdapter) this.owner).clear();
                    ((UserListAdapter) this.owner).addAll((ArrayList) filterResults.values);
                    ((UserListAdapter) this.owner).notifyDataSetChanged();
                    try {
                        // 8 is GONE and 0 is VISIBLE; the hidden empty text is reset to the
                        // no-one-to-show string.
                        if (((UserListAdapter) this.owner).fragment.displayedUsers.size() > 0) {
                            ((UserListAdapter) this.owner).fragment.emptyText.setVisibility(8);
                            ((UserListAdapter) this.owner).fragment.emptyText.setText(R.string.user_list_no_one_to_show);
                        } else {
                            ((UserListAdapter) this.owner).fragment.emptyText.setVisibility(0);
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            default:
                try {
                    // Results with count 0, including a null query, leave allItems unchanged;
                    // otherwise allItems is replaced by the matches.
                    if (filterResults != null && filterResults.count > 0) {
                        ArrayList arrayList = (ArrayList) filterResults.values;
                        ((FilterableSpinnerAdapter) this.owner).allItems.clear();
                        Iterator valueIterator = arrayList.iterator();
                        while (valueIterator.hasNext()) {
                            ((FilterableSpinnerAdapter) this.owner).allItems.add((String) valueIterator.next());
                            ((FilterableSpinnerAdapter) this.owner).notifyDataSetChanged();
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // After a failure the adapter is still refreshed with whatever allItems holds.
                    AppResourceHolder.getInstance().logException(e);
                    ((FilterableSpinnerAdapter) this.owner).notifyDataSetChanged();
                    return;
                }
        }
    }
}
