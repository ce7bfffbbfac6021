package de.quasania.quasania.notes;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.log.AppResourceHolder;

/**
 * Special note for a size chart
 */
public class SizeNote extends Note {
	/**
	 * Serial version UID for serialization
	 */
	private static final long serialVersionUID = 3691231870433321316L;
	/**
	 * Keys accepted by {@link #setSize(String, String)}.
	 */
	public final static List allowedSizes = Arrays.asList("unit",
			"head_circumference",
			"shoulder_width",
			"chest_circumference",
			"chest_depth",
			"back_width",
			"back_lengh",
			"upper_arm_circumference",
			"arm_length",
			"arm_length_3_4",
			"waist_circumference",
			"waist_length",
			"belly_circumference",
			"hip_circumference",
			"thighs_circumference",
			"calf_circumference",
			"side_length",
			"thigh_length_1_2",
			"leg_length_to_knee",
			"side_length_3_4",
			"inner_leg_length",
			"top",
			"trousers_skirt",
			"shoe_size");
	/**
	 * Size values by key
	 */
	private ConcurrentHashMap<String, String> sizes = new ConcurrentHashMap<>();

	/**
	 * Stores a size value, if the key is allowed
	 * @param storeValue the size key
	 * @param measurementValue the size value
	 */
	public final void setSize(String storeValue, String measurementValue) {
		// Keys must match a listed name exactly; any other key, including null, is silently
		// ignored.
		if (allowedSizes.contains(storeValue)) {
			try {
				// A null value makes ConcurrentHashMap.put throw, which is logged, and nothing is
				// stored.
				sizes.put(storeValue, measurementValue);
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}
		}
	}

	/**
	 * @return the sizes
	 */
	public final ConcurrentHashMap getSizes() {
		// Returns the live map; writes through it bypass allowedSizes.
		return sizes;
	}

	/**
	 * @param sizes
	 *            the sizes to set
	 */
	public final void setSizes(ConcurrentHashMap sizes) {
		// The replacement map is stored as given, without checking its keys against allowedSizes.
		this.sizes = sizes;
	}

	public SizeNote(String localId, String localDeviceId, String creationTime,
			String note) {
		// The sizes map starts empty because its initialiser runs after this super call.
		super(localId, localDeviceId, creationTime, note);
	}

	/**
	 * @return true, if a unit is set - false otherwise
	 */
	public final boolean hasUnit() {
		// Only the presence of the "unit" key counts, whatever its value.
		if (sizes == null || !sizes.containsKey("unit")) {
			return false;
		}
		return true;
	}

	/**
	 * @param sizeKey Key to retrieve a size value from the store
	 */
	public final String getSize(String sizeKey) {
		// Returns null for a key that has not been set.
		return sizes.get(sizeKey);
	}

}
