package de.quasania.quasania.notes;

import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.log.AppResourceHolder;

import de.quasania.quasania.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * A note whose content is a map of named string fields, with the names limited to allowedFields
 * when set through setField.
 */
public class SewingPatternSewingSupply extends Note {

	/**
	 * Serial version UID for serialization
	 */
	private static final long serialVersionUID = -4044479824431958712L;
	/**
	 * Only setField checks this list; setFields and the map returned by getFields bypass it.
	 */
	public final static List allowedFields = Arrays.asList("pattern_name",
			"pattern_designer",
			"pattern_type",
			"pattern_target",
			"pattern_material",
			"pattern_sizes",
			"pattern_format",
			"pattern_magazine",
			"pattern_mag_edition",
			"pattern_mag_year",
			"pattern_book_author",
			"pattern_book_title",
			"pattern_difficulty",
			"pattern_category",
			"gender",
			"pattern_file",
			"pattern_file2",
			"pattern_file3",
			"pattern_file_name",
			"pattern_file_device",
			"pattern_file_name_2",
			"pattern_file_device_2",
			"pattern_file_name_3",
			"pattern_file_device_3",
			"cloud_file",
			"cloud_file_name",
			"cloud_file_type",
			"pattern_required_fabrics",
			"repository",
			"url",
			"price",
			"currency"
	);

	/**
	 * @see Note#Note(String, String, String, String, ArrayList)
	 * @param localId The internal ID of the note
	 * @param localDeviceId The ID of the device where the note can be found in persistent memory
	 * @param creationTime The creation time of the note
	 * @param fields The note fields
	 * @param cloudFiles The cloud files of the note
	 */
	public SewingPatternSewingSupply(String localId, String localDeviceId, String creationTime, String fields, ArrayList cloudFiles) {
		// The fields map below is initialised only after this super call returns, so it starts
		// empty. Any map assigned during the super constructor would be replaced.
		super(localId, localDeviceId, creationTime, fields, cloudFiles);
	}

	/**
	 * Field values by field name
	 */
	private ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<String, String>();

	/**
	 * Checks if the note or one of its searchable fields contains query
	 * @param query The sub-string to search for
	 * @return true, if the note matches the query, false otherwise
	 */
	@Override
	public final boolean matchesQuery(String query) {
		// The base note text is checked first.
		boolean superMatch = super.matchesQuery(query);
		if(superMatch){
			return true;
		}
		if(this.fields == null){
			return false;
		}
		// Normalize the query for comparison
		query = query.toLowerCase().replace(",", "");
		// Only these fields are searched: name, designer, type, target, material, sizes, format,
		// difficulty, the three file names and url. Magazine, book and price fields are not
		// searched.
		if(!TextUtils.isEmpty(fields.get("pattern_name")) && fields.get("pattern_name").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_designer")) && fields.get("pattern_designer").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_type")) && fields.get("pattern_type").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_target")) && fields.get("pattern_target").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_material")) && fields.get("pattern_material").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_sizes")) && fields.get("pattern_sizes").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_format")) && fields.get("pattern_format").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_difficulty")) && fields.get("pattern_difficulty").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_file_name")) && fields.get("pattern_file_name").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_file_name_2")) && fields.get("pattern_file_name_2").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("pattern_file_name_3")) && fields.get("pattern_file_name_3").toLowerCase().contains(query)){
			return true;
		}
		if(!TextUtils.isEmpty(fields.get("url")) && fields.get("url").toLowerCase().contains(query)){
			return true;
		}
		return false;
	}

	/**
	 * Get fabrics
	 * @return the required fabrics, each split into its parts, or null if there are none
	 */
	public final LinkedList getRequiredFabrics() {
		try {
			// Returns null, never an empty list, when the key is missing, the value is empty, or
			// parsing fails.
			if(fields == null || !fields.containsKey("pattern_required_fabrics")){
				return null;
			}
			LinkedList fabricsList = new LinkedList();
			String fabricsString = fields.get("pattern_required_fabrics");
			if(fabricsString.length() == 0){
				return null;
			}
			// Fabrics are separated by "~$" and the parts of one fabric by "~%". For example,
			// "a~%b~$c" gives [["a","b"],["c"]], where each element is a String[].
			String delimiter = Pattern.quote("~$");
			String[] fabricParts = fabricsString.split(delimiter, -1);
			for(String f:fabricParts){
				String delimiter2 = Pattern.quote("~%");
				String[] fabricData = f.split(delimiter2, -1);
				fabricsList.add(fabricData);
			}
			if(fabricsList.size() == 0){
				return null;
			}
			return fabricsList;
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
			return null;
		}
	}

	/**
	 * Get pattern category
	 *
	 * @return the category number, 0 if not set
     */
	public final int getCategory() {
		int category = 0;
		try {
			if(fields == null || !fields.containsKey("pattern_category")){
				return category;
			}
			// A non-numeric value is logged and 0 is returned.
			category = Integer.valueOf(fields.get("pattern_category"));
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
		return category;
	}

	/**
	 * Reconstructs a nice looking description for direct presentation
	 * @param ctx used to load the string resources
     */
	public final String buildDescription(FragmentActivity ctx) {
		StringBuilder description = new StringBuilder();
		try {
			// Without fields the description is "".
			if(fields == null || fields.size() == 0){
				return description.toString();
			}
			// Newlines become spaces so the description stays on one line. For example, "Dress"
			// <made by> X <made for> Kids.
			if(!TextUtils.isEmpty(fields.get("pattern_name"))){
				description.append("\"");
				description.append(fields.get("pattern_name").replace("\n", " "));
				description.append("\" ");
			}
			// getAuthor reads pattern_format through getField, which may rewrite the stored format
			// code.
			if(!TextUtils.isEmpty(getAuthor())){
				description.append(ctx.getString(R.string.sewing_supply_short_description_made_by));
				description.append(" ");
				description.append(getAuthor().replace("\n", " "));
				description.append(" ");
			}
			if(!TextUtils.isEmpty(fields.get("pattern_target"))){
				description.append(ctx.getString(R.string.sewing_supply_short_description_made_for));
				description.append(" ");
				description.append(fields.get("pattern_target").replace("\n", " "));
			}
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
		return description.toString();
	}

	/**
	 * Author of the pattern, depending on the pattern format:
	 * the magazine, the book author or the designer
	 * @return the author
	 */
	public final String getAuthor() {
		// getField migrates old format names before returning. Format "m" gives the magazine, "b"
		// gives the book author, and anything else, including empty, gives the designer.
		if(!TextUtils.isEmpty(getField("pattern_format"))
				&&
		(getField("pattern_format").equals("Zeitschrift") ||
		getField("pattern_format").equals("m"))){
			return getField("pattern_magazine");
		}
		else if(!TextUtils.isEmpty(getField("pattern_format"))
				&&
				getField("pattern_format").equals("b")){
			return getField("pattern_book_author");
		}
		return fields.get("pattern_designer");
	}
	/**
	 * Get mapped fields
	 * @return the map of fields
	 */
	public final ConcurrentHashMap getFields() {
		// Returns the live map, so writes through it change this note and skip the allowedFields
		// check.
		return fields;
	}

	/**
	 * Sets the map of fields
	 * @param fields the map of fields
	 */
	public final void setFields(ConcurrentHashMap fields) {
		// The map is stored as given. getField, getPatternName, getAuthor and setField do not test
		// it for null.
		this.fields = fields;
	}

	/**
	 * Set the value of an allowed field
	 * @param field the field name
	 * @param description the value
	 * @throws Exception if the field is not allowed
     */
	public final void setField(String field, String description) throws Exception {
		// Unknown names throw a checked Exception. A null value makes ConcurrentHashMap.put throw
		// NullPointerException.
		if(!allowedFields.contains(field)){
			throw new Exception(field + " is not a valid field!");
		}
		fields.put(field, description);
	}

	/**
	 * Name of the sewing pattern, if any.
	 * @return The pattern name, if any has been entered for the database entry.
	 */
	public final String getPatternName() {
		return fields.get("pattern_name");
	}

	/**
	 * Get field
	 * @param fieldName the field name
	 * @return the field value
	 */
	public final String getField(String fieldName) {
		String fieldValue = fields.get(fieldName);
		// Here we are doing a quick and dirty update to migrate from external string format
		// to single character format
		if(fieldName != null && fieldName.equals("pattern_format") && !TextUtils.isEmpty(fieldValue)){
			String val = fields.get(fieldName);
			if("Zeitschrift".equals(val)){
				fields.put(fieldName, "m");
			}
			else if("E-Book".equals(val)){
				fields.put(fieldName, "e");
			}
			else if("Papierschnittmuster".equals(val)){
				fields.put(fieldName, "p");
			}
		}
		return fields.get(fieldName);
	}

	/**
	 * @param activity used to load the fallback string
	 * @param which the file slot
	 * @return the file name or a placeholder if unknown
     */
	public final String getFabricsFileName(FragmentActivity activity, int which) {
		String fieldName = "pattern_file_name";
		// Slot 1 is the second file and slot 2 the third; any other value, including 0, means the
		// first.
		if(which==1) {
			fieldName = "pattern_file_name_2";
		}
		else if(which==2){
			fieldName = "pattern_file_name_3";
		}
		// A missing or empty name falls back to the localised placeholder.
		if(fields != null && fields.containsKey(fieldName) && fields.get(fieldName).length() > 0){
			return fields.get(fieldName);
		}
		return activity.getString(R.string.sewing_supply_fabrics_file_name_unknown);
	}

	/**
	 * @param activity used to read the device ID
	 * @param which the file slot
	 * @return the file URI, if the file is stored on this device, null otherwise
	 */
	public final Uri getFileUri(FragmentActivity activity, int which) {
		String fieldFileUri = "pattern_file";
		String fieldFileDevice = "pattern_file_device";
		if(which==1) {
			fieldFileUri = "pattern_file2";
			fieldFileDevice = "pattern_file_device_2";
		}
		else if(which==2){
			fieldFileUri = "pattern_file3";
			fieldFileDevice = "pattern_file_device_3";
		}
		// A URI is returned only if the stored device ID equals this device's ANDROID_ID, so a
		// file recorded on another device yields null.
		if(fields != null && fields.containsKey(fieldFileUri) && fields.get(fieldFileUri).length() > 0
		&& fields.containsKey(fieldFileDevice) && fields.get(fieldFileDevice).equals(Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID))){
			return Uri.parse(fields.get(fieldFileUri));
		}
		return null;
	}

	/**
	 * Returns 0 when the gender is missing or not numeric.
	 */
	public final int getGender() {
		int gender = 0;
		try {
			if(fields == null || !fields.containsKey("gender")){
				return gender;
			}
			gender = Integer.valueOf(fields.get("gender"));
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
		return gender;
	}

	public final Uri getCloudFile() {
		try {
			if(fields == null || !fields.containsKey("cloud_file")){
				return null;
			}
			// The stored string is parsed without checking whether it is empty.
			return Uri.parse(fields.get("cloud_file"));
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
		return null;
	}

	/**
	 * Returns -1 when the type is missing or not numeric.
	 */
	public final int getCloudFileType() {
		try {
			if(fields == null || !fields.containsKey("cloud_file_type")){
				return -1;
			}
			return Integer.valueOf(fields.get("cloud_file_type"));
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
		return -1;
	}

	public final String getCloudFileName() {
		try {
			if(fields == null || !fields.containsKey("cloud_file_name")){
				return null;
			}
			return fields.get("cloud_file_name");
		}catch(Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
		return null;
	}
}
