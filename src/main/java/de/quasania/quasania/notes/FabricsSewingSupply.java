/*
 * Holds one sewing-supply note for fabric as a map of named text fields on top of the shared Note
 * data. setField accepts only keys from fieldNames, while setFields and getFields swap or expose
 * the whole map. Readers turn the stored text into search matches, a one-line summary, localized
 * numbers, and sizes in meters. Care instructions are stored as numbers separated by "~%", and
 * each number is mapped to a FabricCareEntry with its own drawable and string.
 */
package de.quasania.quasania.notes;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import app.sync.AppUtils;
import app.log.AppResourceHolder;
import de.quasania.quasania.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FabricsSewingSupply extends Note {
	private static final long serialVersionUID = 8459631404230055403L;

	/**
	 * ConcurrentHashMap rejects null keys and values, so putting a null value throws
	 * NullPointerException.
	 */
	private ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<String, String>();

	// valid field names for fabric sewing supply notes
	public static final List fieldNames = Arrays.asList(
		"fabrics_type",
		"fabrics_material",
		"length",
		"length_unit",
		"width",
		"width_unit",
		"weight",
		"weight_unit",
		"amount",
		"repository",
		"bought_at",
		"bought_on",
		"colors",
		"fabrics_texture",
		"fabrics_quality",
		"url",
		"price",
		"currency",
		"fabrics_washed",
		"is_panel",
		"is_border_fabric",
		"fabrics_care"
	);

	public FabricsSewingSupply(
		String uuid,
		String lastChanged,
		String encoding,
		String name,
		ArrayList directories
	) {
		super(uuid, lastChanged, encoding, name, directories);
	}

	/**
	 * Each number from 1 to 44 maps to the drawable and string resources with the same two-digit
	 * suffix, for example 7 to ci_07 and care_instruction_07. Any other number returns null.
	 */
	public static FabricCareEntry getCareInstruction(int number) {
		FabricCareEntry entry;

		switch(number) {
			case 1:
				entry = new FabricCareEntry(number, R.drawable.ci_01, R.string.care_instruction_01);
				break;
			case 2:
				entry = new FabricCareEntry(number, R.drawable.ci_02, R.string.care_instruction_02);
				break;
			case 3:
				entry = new FabricCareEntry(number, R.drawable.ci_03, R.string.care_instruction_03);
				break;
			case 4:
				entry = new FabricCareEntry(number, R.drawable.ci_04, R.string.care_instruction_04);
				break;
			case 5:
				entry = new FabricCareEntry(number, R.drawable.ci_05, R.string.care_instruction_05);
				break;
			case 6:
				entry = new FabricCareEntry(number, R.drawable.ci_06, R.string.care_instruction_06);
				break;
			case 7:
				entry = new FabricCareEntry(number, R.drawable.ci_07, R.string.care_instruction_07);
				break;
			case 8:
				entry = new FabricCareEntry(number, R.drawable.ci_08, R.string.care_instruction_08);
				break;
			case 9:
				entry = new FabricCareEntry(number, R.drawable.ci_09, R.string.care_instruction_09);
				break;
			case 10:
				entry = new FabricCareEntry(number, R.drawable.ci_10, R.string.care_instruction_10);
				break;

			case 11:
				entry = new FabricCareEntry(number, R.drawable.ci_11, R.string.care_instruction_11);
				break;
			case 12:
				entry = new FabricCareEntry(number, R.drawable.ci_12, R.string.care_instruction_12);
				break;
			case 13:
				entry = new FabricCareEntry(number, R.drawable.ci_13, R.string.care_instruction_13);
				break;
			case 14:
				entry = new FabricCareEntry(number, R.drawable.ci_14, R.string.care_instruction_14);
				break;
			case 15:
				entry = new FabricCareEntry(number, R.drawable.ci_15, R.string.care_instruction_15);
				break;
			case 16:
				entry = new FabricCareEntry(number, R.drawable.ci_16, R.string.care_instruction_16);
				break;
			case 17:
				entry = new FabricCareEntry(number, R.drawable.ci_17, R.string.care_instruction_17);
				break;
			case 18:
				entry = new FabricCareEntry(number, R.drawable.ci_18, R.string.care_instruction_18);
				break;
			case 19:
				entry = new FabricCareEntry(number, R.drawable.ci_19, R.string.care_instruction_19);
				break;
			case 20:
				entry = new FabricCareEntry(number, R.drawable.ci_20, R.string.care_instruction_20);
				break;
			case 21:
				entry = new FabricCareEntry(number, R.drawable.ci_21, R.string.care_instruction_21);
				break;
			case 22:
				entry = new FabricCareEntry(number, R.drawable.ci_22, R.string.care_instruction_22);
				break;
			case 23:
				entry = new FabricCareEntry(number, R.drawable.ci_23, R.string.care_instruction_23);
				break;
			case 24:
				entry = new FabricCareEntry(number, R.drawable.ci_24, R.string.care_instruction_24);
				break;
			case 25:
				entry = new FabricCareEntry(number, R.drawable.ci_25, R.string.care_instruction_25);
				break;
			case 26:
				entry = new FabricCareEntry(number, R.drawable.ci_26, R.string.care_instruction_26);
				break;
			case 27:
				entry = new FabricCareEntry(number, R.drawable.ci_27, R.string.care_instruction_27);
				break;
			case 28:
				entry = new FabricCareEntry(number, R.drawable.ci_28, R.string.care_instruction_28);
				break;
			case 29:
				entry = new FabricCareEntry(number, R.drawable.ci_29, R.string.care_instruction_29);
				break;
			case 30:
				entry = new FabricCareEntry(number, R.drawable.ci_30, R.string.care_instruction_30);
				break;

			case 31:
				entry = new FabricCareEntry(number, R.drawable.ci_31, R.string.care_instruction_31);
				break;
			case 32:
				entry = new FabricCareEntry(number, R.drawable.ci_32, R.string.care_instruction_32);
				break;
			case 33:
				entry = new FabricCareEntry(number, R.drawable.ci_33, R.string.care_instruction_33);
				break;
			case 34:
				entry = new FabricCareEntry(number, R.drawable.ci_34, R.string.care_instruction_34);
				break;
			case 35:
				entry = new FabricCareEntry(number, R.drawable.ci_35, R.string.care_instruction_35);
				break;
			case 36:
				entry = new FabricCareEntry(number, R.drawable.ci_36, R.string.care_instruction_36);
				break;
			case 37:
				entry = new FabricCareEntry(number, R.drawable.ci_37, R.string.care_instruction_37);
				break;
			case 38:
				entry = new FabricCareEntry(number, R.drawable.ci_38, R.string.care_instruction_38);
				break;
			case 39:
				entry = new FabricCareEntry(number, R.drawable.ci_39, R.string.care_instruction_39);
				break;
			case 40:
				entry = new FabricCareEntry(number, R.drawable.ci_40, R.string.care_instruction_40);
				break;
			case 41:
				entry = new FabricCareEntry(number, R.drawable.ci_41, R.string.care_instruction_41);
				break;
			case 42:
				entry = new FabricCareEntry(number, R.drawable.ci_42, R.string.care_instruction_42);
				break;
			case 43:
				entry = new FabricCareEntry(number, R.drawable.ci_43, R.string.care_instruction_43);
				break;
			case 44:
				entry = new FabricCareEntry(number, R.drawable.ci_44, R.string.care_instruction_44);
				break;

			default:
				entry = null;
				break;
		}

		return entry;
	}

	/**
	 * set item field
	 */
	public final void setField(String field, String value) throws Exception {
		if (!fieldNames.contains(field)) {
			throw new Exception(field + " is not a valid field!");
		}
		try {
			fields.put(field, value);
		} catch (NumberFormatException nfe) {
			throw new NumberFormatException("Given string for field " + field + " is not a number.");
		}
	}

	/**
	 * check if query is matched by any of the note fields
	 *
	 * @param query
	 * @return boolean query matches any of the fields
	 */
	@Override
	public final boolean matchesQuery(String query) {
		if (super.matchesQuery(query)) {
			return true;
		} else {
			if (fields == null) {
				return false;
			}

			query = query.toLowerCase();
			query = query.replace(",", "");
			if (!TextUtils.isEmpty(fields.get("fabrics_type")) && fields.get("fabrics_type").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("fabrics_material")) && fields.get("fabrics_material").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("colors")) && fields.get("colors").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("fabrics_texture")) && fields.get("fabrics_texture").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("fabrics_quality")) && fields.get("fabrics_quality").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("url")) && fields.get("url").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("bought_at")) && fields.get("bought_at").toLowerCase().contains(query)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when the fabrics_care key is absent, when its value is empty, or when no number
	 * could be turned into an entry. A number outside 1 to 44 still adds a null element to the
	 * list.
	 */
	public final ArrayList getCareInstructions() {
		try {
			if (this.fields != null && this.fields.containsKey("fabrics_care")) {
				String careInstructions = this.fields.get("fabrics_care");
				if (careInstructions == null || careInstructions.length() == 0) {
					return null;
				}

				// split careInstructions by delimiter, use quote to prevent regex matching
				String[] careInstructionsArray = careInstructions.split(Pattern.quote("~%"), -1);
				if (careInstructionsArray.length == 0) {
					return null;
				}

				ArrayList entries = new ArrayList();
				for (String ci : careInstructionsArray) {
					try {
						// A piece that is not an integer, such as the empty trailing piece, throws
						// here; it is logged and skipped, and the remaining pieces are still read.
						FabricCareEntry entry = FabricsSewingSupply.getCareInstruction(Integer.valueOf(ci));
						entries.add(entry);
					} catch (Exception ex) {
						AppResourceHolder.getInstance().logException(ex);
					}
				}

				if (entries.size() == 0) {
					return null;
				}

				return entries;
			}
		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		return null;
	}

	/**
	 * Joins type, material and size, with line breaks turned into spaces. For type "Jersey",
	 * material "cotton", length "2" and width "1.5", it gives "Jersey", the made-of label and
	 * "cotton", then ", 2 <length unit> x 1.5 <width unit>". It returns an empty string when no
	 * field is set.
	 */
	public final String getShortDescription(FragmentActivity context) {
		StringBuilder shortDescription = new StringBuilder();

		if (this.fields != null && this.fields.size() > 0) {
			if (!TextUtils.isEmpty(this.fields.get("fabrics_type"))) {
				shortDescription.append(this.fields.get("fabrics_type").replace("\n", " "));
			}

			if (!TextUtils.isEmpty(this.fields.get("fabrics_material"))) {
				if (shortDescription.length() > 0) {
					shortDescription.append(" ");
				}
				shortDescription.append(context.getString(R.string.sewing_supply_short_description_made_of));
				shortDescription.append(" ");
				shortDescription.append(this.fields.get("fabrics_material").replace("\n", " "));
			}

			// Width is shown only together with length; a width without a length adds nothing.
			if (!TextUtils.isEmpty(this.fields.get("length")) && !TextUtils.isEmpty(this.fields.get("width"))) {
				if (shortDescription.length() > 0) {
					shortDescription.append(", ");
				}

				shortDescription.append(AppUtils.getInstance().localizeDecimal(this.fields.get("length")));
				shortDescription.append(" ");
				shortDescription.append(AppUtils.getInstance().getUnitLabel(context,this.fields.get("length_unit")));

				shortDescription.append(" x ");

				shortDescription.append(AppUtils.getInstance().localizeDecimal(this.fields.get("width")));
				shortDescription.append(" ");
				shortDescription.append(AppUtils.getInstance().getUnitLabel(context,this.fields.get("width_unit")));
			} else if (!TextUtils.isEmpty(this.fields.get("length"))) {
				if (shortDescription.length() > 0) {
					shortDescription.append(", ");
				}

				shortDescription.append(AppUtils.getInstance().localizeDecimal(this.fields.get("length")));
				shortDescription.append(" ");
				shortDescription.append(AppUtils.getInstance().getUnitLabel(context,this.fields.get("length_unit")));
			}
		}

		return shortDescription.toString();
	}

	/**
	 * The stored text of a field, unformatted, or null when it is not set.
	 */
	public final String getField(String field) {
		return this.fields == null ? null : this.fields.get(field);
	}

	/**
	 * The four numeric fields go through localizeDecimal, and every other key returns the raw
	 * text.
	 */
	public final String getFormattedField(String field) {
		String formattedValue;

        switch (field) {
            case "price":
            case "length":
            case "width":
            case "weight":
                formattedValue = AppUtils.getInstance().localizeDecimal(this.fields.get(field));
                break;
            default:
                formattedValue = this.fields.get(field);
                break;
        }

		return formattedValue;
	}

	/**
	 * @return length in meters
	 */
	public final Double getLengthMeters() {
		if (this.fields != null
		  && !TextUtils.isEmpty(this.fields.get("length"))
		  && !TextUtils.isEmpty(this.fields.get("length_unit"))
		) {
			double length = Double.parseDouble(this.fields.get("length").replace(",", "."));
			// Converts to meters, for example "150" in "cm" gives 1.5 and "2" in "yd" gives
			// 1.8288. Any other unit, including "m", leaves the number unchanged.
			switch (this.fields.get("length_unit")) {
				case "cm":
					length /= 100;
					break;
				case "mm":
					length /= 1000;
					break;
				case "in":
					length *= 0.0254;
					break;
				case "ft":
					length *= 0.3048;
					break;
				case "yd":
					length *= 0.9144;
					break;
			}

			return length;
		}

		return null;
	}

	/**
	 * @return width in meters
	 */
	public final Double getWidthMeters() {
		if (this.fields != null
		  && !TextUtils.isEmpty(this.fields.get("width"))
		  && !TextUtils.isEmpty(this.fields.get("width_unit"))
		) {
			double width = Double.parseDouble(this.fields.get("width").replace(",", "."));
			switch (this.fields.get("width_unit")) {
				case "cm":
					width /= 100;
					break;
				case "mm":
					width /= 1000;
					break;
				case "in":
					width *= 0.0254;
					break;
				case "ft":
					width *= 0.3048;
					break;
				case "yd":
					width *= 0.9144;
					break;
			}

			return width;
		}

		return null;
	}

	/**
	 * @return area in square meters
	 */
	public final Double getAreaSquareMeters() {
		try {
			Double width = this.getWidthMeters();
			Double length = this.getLengthMeters();

			if (width != null && length != null) {
				return (width * length);
			}
		} catch(Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

		return null;
	}

	/**
	 * @param fields ConcurrentHashMap of fields
	 */
	public final void setFields(ConcurrentHashMap fields) {
		this.fields = fields;
	}

	/**
	 * @return ConcurrentHashMap of fields
	 */
	public final ConcurrentHashMap getFields() {
		return this.fields;
	}
}
