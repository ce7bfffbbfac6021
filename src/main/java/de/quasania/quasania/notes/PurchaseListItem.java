package de.quasania.quasania.notes;

import java.io.Serializable;

/**
 * Helper class to store one item of a purchase list
 */
class PurchaseListItem implements Serializable {

	/**
	 * Serial version UID for serialization
	 */
	private static final long serialVersionUID = 5235244802908714006L;

	/**
	 * Field for the amount of the item
	 */
	private Double amount;

	/**
	 * Field for a unit-of-measure of amount
	 */
	private String unit;

	/**
	 * Field for a human-readable item name
	 */
	private String name;

	/**
	 * Field for a human-readable list of properties, like size and color
	 */
	private String properties;

	/**
	 * @param amount
	 *            The amount to set
	 * @param unit
	 *            The unit-of-measure to set
	 * @param name
	 *            the name to set
	 * @param properties
	 *            the properties to set
	 */
	public PurchaseListItem(Double amount, String unit, String name,
			String properties) {
		// Values are stored as given without checks. The decoder passes a null amount when the
		// stored amount is empty or the text "null".
		this.amount = amount;
		this.unit = unit;
		this.name = name;
		this.properties = properties;
	}

	/**
	 * @return the amount
	 */
	public final Double getAmount() {
		// This may return null, so callers must not unbox it without checking.
		return amount;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the properties
	 */
	public final String getProperties() {
		return properties;
	}

	/**
	 * @return the unit
	 */
	public final String getUnit() {
		return unit;
	}

}
