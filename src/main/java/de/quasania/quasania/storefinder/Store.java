/*
 * Store record for map and list display: address, coordinates, feature flags and opening hours,
 * plus app-side data such as comments keyed by Integer, the user's own rating, the aggregate
 * rating and a favorite flag. position and commentsCleaned are transient, so after deserialization
 * the position is rebuilt from lat/lng and the comments are checked again. Comment reads go
 * through removeStaleComments, which drops comments whose author is not in SyncManager's users
 * map, once per comment map. The rating getters merge the aggregate from others with the user's
 * own vote.
 */
package de.quasania.quasania.storefinder;

import com.google.android.gms.maps.model.LatLng;

import de.quasania.quasania.comment.Comment;

import app.comments.Commentable;
import app.comments.NamedItem;
import app.comments.Rateable;

import app.log.AppResourceHolder;

import app.sync.SyncManager;

import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ConcurrentHashMap;

import app.core.PreloadDefaults;

import map.cluster.MapMarkerItem;

/**
 * Representation of the most important data about a store.
 */
public class Store implements
        Commentable,
        Rateable,
        NamedItem,
        MapMarkerItem,
        Serializable,
        PreloadDefaults,
        Comparable {

    private static final long serialVersionUID = -145464521456761500L;

    /**
     * our store number
     */
    private int id;

    /**
     * store coordinates
     */
    private double lat;
    private double lng;

    /**
     * store address data
     */
    private String name;
    private String address;
    private String zipcode;
    private String city;
    private String country;
    private String phone;
    private String website;
    private boolean flagHaberdashery;
    private boolean flagSewingMachine;
    private boolean flagFabric;
    private boolean flagSewingCourse;
    private OpeningHours openingHours;

    /**
     * our own data: comments, ratings, favorites
     */
    public transient boolean commentsCleaned;
    /**
     * Comment values keyed by Integer; being a ConcurrentHashMap, its keys can be removed while
     * keySet is being iterated in removeStaleComments.
     */
    private ConcurrentHashMap<Integer, Comment> comments;
    /**
     * Null means "no value": ratingOwn is null until the user rates, and ratingSum/ratingCount are
     * null when no aggregate is known.
     */
    private Integer ratingOwn;
    private Integer ratingSum;
    private Integer ratingCount;
    private boolean favorite;

    /**
     * Transient, so it is null after deserialization until getPosition rebuilds it from lat and
     * lng.
     */
    public transient LatLng position;

    public Store(final int id,
                 final double lat,
                 final double lng,
                 final String name,
                 final String address,
                 final String zipcode,
                 final String city,
                 final String country,
                 final String phone,
                 final String website,
                 final boolean flagHaberdashery,
                 final boolean flagSewingMachine,
                 final boolean flagFabric,
                 final boolean flagSewingCourse,
                 final OpeningHours openingHours) {

        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.address = address;
        this.zipcode = zipcode;
        this.city = city;
        this.country = country;
        this.phone = phone;
        this.website = website;
        this.flagHaberdashery = flagHaberdashery;
        this.flagSewingMachine = flagSewingMachine;
        this.flagFabric = flagFabric;
        this.flagSewingCourse = flagSewingCourse;
        this.openingHours = openingHours;
        ratingOwn = null;
        ratingSum = null;
        ratingCount = null;
        favorite = false;
        commentsCleaned = false; // internal use
        comments = new ConcurrentHashMap<Integer, Comment>();
    }

    /**
     * replaces the comments of this store
     * @param comments store comments
     */
    public final void setComments(final ConcurrentHashMap comments) {
        // Resetting the flag makes the next comment read check the new map against the cached
        // authors.
        commentsCleaned = false;
        this.comments = comments;
    }

    /**
     * deletes comments from cache when we have no comment authors cached
     */
    public final void removeStaleComments() {
        // After one full pass, later calls return at once until setComments installs a new map.
        if (comments==null || commentsCleaned) return;
        for (Object developerId : comments.keySet()) {
            SyncManager syncManager = SyncManager.getInstance();
            int author = (comments.get((Integer)developerId)).getAuthor();
            // With no users map cached at all, every comment is removed.
            if (syncManager.users == null || !syncManager.users.containsKey(author)) {
                comments.remove(developerId);
            }
        }
        // Set only after the loop ends, so if an exception escapes the pass is retried on the next
        // call.
        commentsCleaned = true;
    }

    /**
     * Sort stores by name, city and address
     */
    @Override
    public final int compareTo(final Object o) {
        // Orders case-insensitively by name, then city, then full address; "Stoff A"/"Berlin"
        // against "stoff a"/"Hamburg" has equal names, so "berlin" < "hamburg" gives a negative
        // result.
        Store s = (Store) o;
        try {
            if (name.toLowerCase().equals(s.name.toLowerCase())) {
                if (city.toLowerCase().equals(s.city.toLowerCase())) {
                    return getFullAddress().toLowerCase().compareTo(s.getFullAddress().toLowerCase());
                } else {
                    return city.toLowerCase().compareTo(s.city.toLowerCase());
                }
            } else {
                return name.toLowerCase().compareTo(s.name.toLowerCase());
            }
        } catch (Exception e) {
            // A null name, city or address throws here; the error is logged and the two stores
            // count as equal.
            AppResourceHolder.getInstance().logException(e);
            return 0;
        }
    }

    @Override
    public final LatLng getPosition() {
        // Built once and cached; later calls return the same LatLng.
        if (position==null) position = new LatLng(lat, lng);
        return position;
    }

    public final int getCommentCount() {
        if (comments==null) { return 0; }
        // A ConcurrentModificationException during cleaning is only logged, and the size of the
        // map as it stands is returned.
        try {
            removeStaleComments();
        } catch (ConcurrentModificationException e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return comments.size();
    }

    @Override
    public final ConcurrentHashMap getComments() {
        removeStaleComments();
        return comments;
    }

    public final double getRoundedRating() {
        if (getRatingTotalCount() == 0) {
            return 0;
        } else {
            // For example, sum 17 over 4 votes averages 4.25, doubled 8.5, rounded to 9, halved to
            // 4.5.
            double average = Double.valueOf(getRatingTotalSum())/
                    Double.valueOf(getRatingTotalCount());
            // round to the nearest half
            return Math.round(average * 2.0) / 2.0;
        }
    }

    public final Integer getRatingTotalCount() {
        // The own rating counts as one extra vote on top of ratingCount: count 3 plus an own
        // rating gives 4.
        if (ratingCount==null&&ratingOwn==null) {
            return 0;
        } else if (ratingCount==null&&ratingOwn!=null) {
            return 1;
        } else if (ratingCount!=null&&ratingOwn==null) {
            return ratingCount;
        } else {
            return (ratingCount+1);
        }
    }

    public final double getAverageRating() {
        // Same average as getRoundedRating without rounding; the zero check avoids 0/0 giving NaN.
        if (getRatingTotalCount()==0) return 0;
        return Double.valueOf(getRatingTotalSum())/Double.valueOf(getRatingTotalCount());
    }

    /**
     * Branches on ratingCount rather than ratingSum, so ratingSum is expected to be set whenever
     * ratingCount is; with sum 12, count 3 and own 5 the result is 17.
     */
    public final Integer getRatingTotalSum() {
        if (ratingCount==null&&ratingOwn==null) {
            return 0;
        } else if (ratingCount==null&&ratingOwn!=null) {
            return ratingOwn;
        } else if (ratingCount!=null&&ratingOwn==null) {
            return ratingSum;
        } else {
            return (ratingSum+ratingOwn);
        }
    }

    /**
     * Return website url with http://
     */
    public final String getWebsiteUrl() {
        if (website == null) return null;
        if (!website.toLowerCase().startsWith("http://") && !website.toLowerCase().startsWith("https://")) {
            return "http://" + website;
        } else {
            return website;
        }
    }

    /**
     * Return website display string without http://
     */
    public final String getWebsiteDisplay() {
        if (website != null && website.contains("://")) {
            return website.substring(website.indexOf("://") + 3);
        } else {
            return website;
        }
    }

    @Override
    public final String getId() {
        // The same constant for every store; the store number is returned by getRating, getCount,
        // getType and getStoreNumber.
        return "store";
    }

    @Override
    public final int getRating() {
        return id;
    }

    public final String getAddress() {
        return address;
    }

    /**
     * Returns a full address string: the address lines and the city, comma separated.
     * @return Full address.
     */
    public final String getFullAddress() {
        // Each line break in the address becomes a comma: "Hauptstr. 1\n2. OG" with city "Köln"
        // gives "Hauptstr. 1, 2. OG, Köln"; the zipcode is not included.
        return address.replace("\n", ", ") + ", " + city;
    }

    public final String getCity() {
        return city;
    }

    @Override
    public final int getCount() {
        return id;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    public final OpeningHours getOpeningHours() {
        return openingHours;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public final void setRatingOwn(Integer ratingOwn) {
        this.ratingOwn = ratingOwn;
    }

    public final void setRatingSum(Integer ratingSum) {
        this.ratingSum = ratingSum;
    }

    public final String getCountry() {
        return country;
    }

    @Override
    public final int getType() {
        return id;
    }

    public final int getStoreNumber() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final boolean hasHaberdashery() {
        return flagHaberdashery;
    }

    public final boolean hasSewingMachine() {
        return flagSewingMachine;
    }

    public final int getOwnRating() {
        // Gives 0 when the user has not rated, so callers never unbox null.
        return (ratingOwn == null ? 0 : ratingOwn);
    }

    public final String getZipcode() {
        return zipcode;
    }

    public final boolean hasFabric() {
        return flagFabric;
    }

    public final boolean hasSewingCourse() {
        return flagSewingCourse;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    @Override
    public final void onSelected() {
    }

    public final String getPhone() {
        return phone;
    }
}
