/*
 * An immutable-looking map marker and list item for one market, built from raw server values. The
 * constructor parses an "HHMM" start and end time and a yyyyMMdd integer date into numeric fields
 * and display strings. Each parsing stage has its own catch, so a bad value leaves only that
 * stage's fields at their defaults. compareTo orders markets by date, then by name. The map
 * position is kept transient and rebuilt from lat and lng on demand.
 */
package de.quasania.quasania.marketfinder;

import com.google.android.gms.maps.model.LatLng;

import de.quasania.quasania.R;

import app.comments.NamedItem;

import java.io.Serializable;

import app.core.PreloadDefaults;

import map.cluster.MapMarkerItem;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

public class Market implements NamedItem, MapMarkerItem, Serializable, PreloadDefaults, Comparable {

	private static final long serialVersionUID = 6389308388385595762L;

	private String address;
	private String city;
	private String country;
	private Integer dateAsInt;
	private String description;
	private int day;
	private int endTimeHour;
	private int endTimeMinute;
	private boolean favorite;
	private int groupId;
	private int id;
	private double lat;
	private double lng;
    /**
     * Not serialized; after deserialization it is null until getPosition recreates it.
     */
    public transient LatLng position;

	private int month;
	private String name;
	private String openingDay;
	private String openinHoursStartTime;
	private String openingHoursEndTime;
	private String openingHours;
	private int startTimeHour;
	private int startTimeMinute;
	private String website;
	private int year;
	private String zipcode;

	public Market(int marketId,
				  int groupId,
				  double lat,
				  double lng,
				  String marketName,
				  String address,
				  String zipcode,
				  String city,
				  String country,
				  String marketWebsite,
				  Integer openingDate,
				  String openStartTime,
				  String openEndTime) {
		this.id = marketId;
		this.groupId = groupId;
		this.lat = lat;
		this.lng = lng;
		this.name = marketName;
		this.address = address;
		this.zipcode = zipcode;
		this.city = city;
		this.country = country;
		this.website = marketWebsite;
		this.favorite = false;
		this.dateAsInt = openingDate;
		try{
			// Expects at least four digits, for example "0930" gives hour 9, minute 30 and display
			// "09:30". Assignments run in order, so input such as "09" sets nothing and logs,
			// while a valid start with a bad end keeps only the start hour and minute.
			this.startTimeHour = Integer.valueOf(openStartTime.substring(0, 2));
			this.startTimeMinute = Integer.valueOf(openStartTime.substring(2, 4));
			this.endTimeHour = Integer.valueOf(openEndTime.substring(0, 2));
			this.endTimeMinute = Integer.valueOf(openEndTime.substring(2, 4));
            openinHoursStartTime = openStartTime.substring(0, 2) + ':' + openStartTime.substring(2, 4);
            openingHoursEndTime = openEndTime.substring(0, 2) + ':' + openEndTime.substring(2, 4);
		}catch(Exception ex){
            AppResourceHolder.getInstance().logException(ex);
		}
        try{
            // A null date becomes the text "null", so parsing fails and the fallback description
            // shows "am null in" plus the city.
            openingDay = String.valueOf(openingDate);
            year = Integer.valueOf(openingDay.substring(0, 4));
            month = Integer.valueOf(openingDay.substring(4, 6));
            day = Integer.valueOf(openingDay.substring(6, 8));
            // Reorders yyyyMMdd into dd.MM.yyyy. If a later step throws, the catch block uses this
            // reordered form, while an earlier failure leaves the raw digits.
            openingDay = openingDay.substring(6, 8) + '.' + openingDay.substring(4, 6) + '.' + openingDay.substring(0, 4);
            description = String.format(SyncSession.getLoginSession().getContext().getString(R.string.marketfinder_item_description_when_where), openingDay, this.city);
        }catch(Exception ex){
            // German fallback text used when the formatted resource cannot be read, for example
            // when the login session has no context.
            description = "am " + openingDay + " in " + this.city;
            AppResourceHolder.getInstance().logException(ex);
        }
        try{
            // If time parsing failed, the unset times are concatenated as "null", giving "null -
            // null" followed by the clock suffix.
            openingHours = openinHoursStartTime + " - " + openingHoursEndTime + ' ' + SyncSession.getLoginSession().getContext().getString(R.string.oclock);
        }catch(Exception ex){
            openingHours = openinHoursStartTime + " - " + openingHoursEndTime + " Uhr";
            AppResourceHolder.getInstance().logException(ex);
        }
	}

    @Override
    public final String getId() {
        return "fabricsMarket";
    }

	public final String getAddress() {
		return this.address;
	}

	public final String getCity() {
		return this.city;
	}

	public final String getCountry() {
		return this.country;
	}

	public final Integer getDateAsInt() {
		return this.dateAsInt;
	}

    @Override
    public final String getTitle(){
        return null;
    }

	public final int getDay() {
		return this.day;
	}

    public final String getDescription(){
        return this.description;
    }

	public final int getStartTimeHour() {
		return this.startTimeHour;
	}

	public final int getStartTimeMinute() {
		return this.startTimeMinute;
	}

	public final int getEndTimeHour() {
		return this.endTimeHour;
	}

	public final int getEndTimeMinute() {
		return this.endTimeMinute;
	}

	public final int getGroupId() {
		return this.groupId;
	}

	public final int getMarketId() {
		return this.id;
	}

	public final int getMonth() {
		return this.month;
	}

	public final String getName() {
		return this.name;
	}

	public final String getOpeningHoursStart() {
		return this.openinHoursStartTime;
	}

	public final String getOpeningDay() {
		return this.openingDay;
	}

    public final String getOpeningHours(){
        return this.openingHours;
    }

	public final String getOpeningHoursEnd() {
		return this.openingHoursEndTime;
	}

	@Override
	public final int getCount() {
		return this.id;
	}

	@Override
	public final LatLng getPosition() {
		// Built lazily so the transient field is restored after deserialization.
		if(this.position == null){
			this.position = new LatLng(this.lat, this.lng);
		}
		return this.position;
	}

	public final int getYear() {
		return this.year;
	}

    public final boolean isFavorite(){
        return this.favorite;
    }

	public final String getZipcode() {
		return this.zipcode;
	}

	@Override
	public final void onSelected() {
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Market{id=");
		sb.append(this.id);
		sb.append(", groupId=");
		sb.append(this.groupId);
		sb.append(", lat=");
		sb.append(this.lat);
		sb.append(", lng=");
		sb.append(this.lng);
		sb.append(", latLng=");
		// Shows null unless getPosition has been called on this instance.
		sb.append(this.position);
		sb.append(", name='");
		sb.append(this.name);
		sb.append('\'');
		sb.append(", address='");
		sb.append(this.address);
		sb.append('\'');
		sb.append(", zipcode='");
		sb.append(this.zipcode);
		sb.append('\'');
		sb.append(", city='");
		sb.append(this.city);
		sb.append('\'');
		sb.append(", country='");
		sb.append(this.country);
		sb.append('\'');
		sb.append(", website='");
		sb.append(this.website);
		sb.append('\'');
		sb.append(", favorite=");
		sb.append(this.favorite);
		sb.append(", dateAsInt=");
		sb.append(this.dateAsInt);
		sb.append(", description='");
		sb.append(this.description);
		sb.append('\'');
		sb.append(", openingDay='");
		sb.append(this.openingDay);
		sb.append('\'');
		sb.append(", openinHoursStartTime='");
		sb.append(this.openinHoursStartTime);
		sb.append('\'');
		sb.append(", openingHoursEndTime='");
		sb.append(this.openingHoursEndTime);
		sb.append('\'');
		sb.append(", year=");
		sb.append(this.year);
		sb.append(", month=");
		sb.append(this.month);
		sb.append(", day=");
		sb.append(this.day);
		sb.append(", startTimeHour=");
		sb.append(this.startTimeHour);
		sb.append(", startTimeMinute=");
		sb.append(this.startTimeMinute);
		sb.append(", endTimeHour=");
		sb.append(this.endTimeHour);
		sb.append(", endTimeMinute=");
		sb.append(this.endTimeMinute);
		sb.append(", openingHours='");
		sb.append(this.openingHours);
		sb.append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public final int compareTo(Object another) {
		int result = 0;
		final Market market = (Market) another;
		try {
			if (market.dateAsInt.intValue() == this.dateAsInt.intValue()) {
				return this.name.compareTo(market.name);
			}
		} catch(Exception ex){
            AppResourceHolder.getInstance().logException(ex);
		}
		try {
			return this.dateAsInt.compareTo(market.dateAsInt);
		} catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
		}
		return result;
	}

	public final String getWebsiteUrl() {
		if (this.website == null) {
			return null;
		}
		return ( this.website.toLowerCase().startsWith( "http://" )
                || this.website.toLowerCase().startsWith( "https://" ) )
                ? this.website
                : "http://" + this.website;
	}
	
	public final String getWebsiteDomain() {
		if (this.website == null) {
			return null;
		}
		// Cuts everything up to and including the first "://", whatever the scheme, and keeps any
		// path after the host.
		return this.website.contains("://") ? this.website.substring(this.website.indexOf("://") + 3) : this.website;
	}

	public final void setFavorite(boolean favorite2) {
		this.favorite = favorite2;
	}
}
