/*
 * Holds one sewing-supply note for a pattern or design file as a map of named text fields on top
 * of the shared Note data. setField accepts only keys from fieldNames. Up to three local files are
 * kept under slot 0, 1 and 2 keys, each with the device id it was stored from, plus one cloud file
 * with a name and a numeric type. Readers build search matches, file names, URIs and a short
 * description from these fields.
 */
package de.quasania.quasania.notes;

import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import app.log.AppResourceHolder;
import de.quasania.quasania.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileSewingSupply extends Note {
	private static final long serialVersionUID = 3067449064311532668L;

	/**
	 * ConcurrentHashMap rejects null values, so storing a null throws NullPointerException.
	 */
	private ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<String, String>();

	// valid field names for file sewing supply notes
	public static final List fieldNames = Arrays.asList(
		"file_name",
		"file_designer",
		"file_type",
		"file_motif",
		"file_sizes",
		"file_material",
		"file_file",
		"file_file_name",
		"file_file_device",
		"file_file2",
		"file_file_name_2",
		"file_file_device_2",
		"file_file3",
		"file_file_name_3",
		"file_file_device_3",
		"cloud_file",
		"cloud_file_name",
		"cloud_file_type",
		"url",
		"price",
		"currency"
	);

	public FileSewingSupply(
		String uuid,
		String lastChanged,
		String encoding,
		String name,
		ArrayList directories
	) {
		super(uuid, lastChanged, encoding, name, directories);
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
			if (!TextUtils.isEmpty(fields.get("file_name")) && fields.get("file_name").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("file_designer")) && fields.get("file_designer").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("file_type")) && fields.get("file_type").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("file_motif")) && fields.get("file_motif").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("file_material")) && fields.get("file_material").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("file_file_name")) && fields.get("file_file_name").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("file_file_name_2")) && fields.get("file_file_name_2").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("file_file_name_3")) && fields.get("file_file_name_3").toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(fields.get("url")) && fields.get("url").toLowerCase().contains(query)) {
				return true;
			}
		}

		return false;
	}

	public final String getField(String field) {
		return this.fields.get(field);
	}

	/**
	 * Returns -1 when the key is missing or its value is not an integer; a parse failure is
	 * logged.
	 */
	public final int getCloudFileType() {
		try {
			if (this.fields != null && this.fields.containsKey("cloud_file_type")) {
				return Integer.valueOf(this.fields.get("cloud_file_type")).intValue();
			}
		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		return -1;
	}

	public final Uri getCloudFileUri() {
		try {
			if (this.fields != null && this.fields.containsKey("cloud_file")) {
				return Uri.parse(this.fields.get("cloud_file"));
			}
		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		return null;
	}

	public final String getCloudFileName() {
		try {
			if (this.fields != null && this.fields.containsKey("cloud_file_name")) {
				return this.fields.get("cloud_file_name");
			}
		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		return null;
	}

	/**
	 * pos 1 and 2 select the "_2" and "_3" name keys, and any other pos uses the first slot.
	 * Returns the localized unknown-name string when the name is missing or empty.
	 */
	public final String getFileName(FragmentActivity context, int pos) {
		String key = "file_file_name";
		if (pos == 1) {
			key += "_2";
		} else if (pos == 2) {
			key += "_3";
		}

		if (this.fields != null && this.fields.containsKey(key) && this.fields.get(key).length() > 0) {
			return this.fields.get(key);
		}

		return context.getString(R.string.sewing_supply_fabrics_file_name_unknown);
	}

	/**
	 * The file keys for slots 1 and 2 have no underscore ("file_file2"), while their device keys
	 * do ("file_file_device_2"). Any pos other than 1 or 2 uses slot 0.
	 */
	public final Uri getFileUri(FragmentActivity context, int pos) {
		String fileKey = "file_file";
		String deviceKey = "file_file_device";
		if (pos == 1) {
			fileKey = "file_file2";
			deviceKey = "file_file_device_2";
		} else if (pos == 2) {
			fileKey = "file_file3";
			deviceKey = "file_file_device_3";
		}

		// a local file is only available on the device it was stored from
		if (
			this.fields != null &&
			this.fields.containsKey(fileKey) &&
			this.fields.get(fileKey).length() > 0 &&
			this.fields.containsKey(deviceKey) &&
			this.fields.get(deviceKey).equals(Settings.Secure.getString(context.getContentResolver(),
			  Settings.Secure.ANDROID_ID
			))
		) {
			return Uri.parse(this.fields.get(fileKey));
		}

		return null;
	}

	/**
	 * For motif "Owl", type "Embroidery", a file name "Owl set" that differs from the note name,
	 * and designer D, it gives Owl – Embroidery "Owl set", then the made-by label and D, with a
	 * trailing space. A file name equal to getName() is left out.
	 */
	public final String getDescription(FragmentActivity context) {
		StringBuilder description = new StringBuilder();

		if (this.fields != null && this.fields.size() > 0) {
			if (!TextUtils.isEmpty(this.fields.get("file_motif"))) {
				description.append(this.fields.get("file_motif").replace("\n", " "));
				description.append(" \u2013 ");
			}

			if (!TextUtils.isEmpty(this.fields.get("file_type"))) {
				description.append(this.fields.get("file_type").replace("\n", " "));
				description.append(" ");
			}

			if (!TextUtils.isEmpty(this.fields.get("file_name")) && !this.fields.get("file_name").equals(this.getName())) {
				description.append("\"");
				description.append(this.fields.get("file_name").replace("\n", " "));
				description.append("\" ");
			}

			if (!TextUtils.isEmpty(this.fields.get("file_designer"))) {
				description.append(context.getString(R.string.sewing_supply_short_description_made_by));
				description.append(" ");
				description.append(this.fields.get("file_designer").replace("\n", " "));
				description.append(" ");
			}
		}

		return description.toString();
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
