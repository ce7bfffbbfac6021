package listeners;

import android.location.Address;

/**
 * One geocoder result in the address suggestions; it shows as its address lines.
 */
public final class AddressItem {
    public final Address address;

    public AddressItem(Address address) {
        this.address = address;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
