package de.quasania.quasania.notes;

import android.text.TextUtils;

import app.log.AppResourceHolder;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Simple note to hold the contents of a purchase list
 */
public class PurchaseListNote extends Note {

	/**
	 * Serial version UID for serialization
	 */
	private static final long serialVersionUID = -8002611200569018189L;

	/**
	 * Container list for purchase items
	 */
	private ArrayList<PurchaseListItem> items;

	/**
	 * @param localDeviceId
	 *            The ID of the device of the note
	 * @param note
	 *            The note text
	 * @param items
	 *            The purchase list items
	 */
	public PurchaseListNote(String localDeviceId, String note, ArrayList items) {
		// A note built this way has no local ID or creation time yet.
		super(null, localDeviceId, null, note);
		// The list is kept as given rather than copied, and it may be null.
		this.items = items;
	}

	/**
	 * Checks if the note or one of its items contains query
	 *
	 * @param query
	 *            The sub-string to search for
	 * @return true, if note contains query, false otherwise
	 */
	@Override
	public final boolean matchesQuery(String query) {
		boolean matches = false;
		// The note text is checked first, so items are only searched when the text does not match.
		boolean superMatch = super.matchesQuery(query);
		if (superMatch) {
			return true;
		}
		// Only the first constructor can leave items null; the decoding constructor always sets a
		// list.
		if (items == null) {
			return false;
		}
		// For easy string comparison we normalize our input
		query = query.toLowerCase().replace(",", "");
		for (PurchaseListItem item : items) {
			if (!TextUtils.isEmpty(item.getName())
					&& item.getName().toLowerCase().contains(query)) {
				return true;
			}
			if (!TextUtils.isEmpty(item.getProperties())
					&& item.getProperties().toLowerCase().contains(query)) {
				return true;
			}
		}
		return matches;
	}

	/**
	 * Takes the {@link ArrayList} of non-persistent {@link PurchaseListItem}s
	 * to {@link String} for database persistence
	 *
	 * @return encoded purchase list items
	 */
	public final String encodeItems() {
		StringBuilder encodedNote = new StringBuilder();
		if (items != null) {
			for (PurchaseListItem item : this.items) {
				// Format: items are joined by "~§" and fields by "~@", in the order amount, unit,
				// name, properties. Nulls are written as "null". For example,
				// (2.0,"m","Cotton","blue") and (null,"","Zip",null) become
				// "2.0~@m~@Cotton~@blue~§null~@~@Zip~@null".
				encodedNote.append("~\u00a7");
				encodedNote.append(item.getAmount());
				encodedNote.append("~@");
				encodedNote.append(item.getUnit());
				encodedNote.append("~@");
				encodedNote.append(item.getName());
				encodedNote.append("~@");
				encodedNote.append(item.getProperties());
			}
		}
		String finalEncodedNote = encodedNote.toString();
		// The leading "~§" is two chars, so substring(2) removes it. An empty or null list encodes
		// to "".
		if (finalEncodedNote.length() > 0) {
			// Drop the leading item delimiter
			finalEncodedNote = finalEncodedNote.substring(2);
		}
		return finalEncodedNote;
	}

	/**
	 * Decodes the purchase list items from their encoded form
	 *
	 * @param localId
	 *            The internal ID of the note
	 * @param localDeviceId
	 *            The ID of the device of the note
	 * @param creationTime
	 *            The creation time of the note
	 * @param note
	 *            The note text
	 * @param items
	 *            The encoded purchase list items
	 */
	public PurchaseListNote(String localId, String localDeviceId,
			String creationTime, String note, String items) {
		super(localId, localDeviceId, creationTime, note);
		ArrayList<PurchaseListItem> itemList = new ArrayList<>();
		try {
			// Split the encoded items to an array
			String delimiter = Pattern.quote("~\u00a7");
			// Limit -1 keeps empty trailing parts; blank parts are skipped below.
			String[] parts = items.split(delimiter, -1);
			if (parts.length > 0) {
				for (String part : parts) {
					if (part.trim().length() > 0) {
						try {
							// Then split this to array of strings and decode
							String delimiter2 = Pattern.quote("~@");
							String[] part2 = part.split(delimiter2, -1);
							Double doubleValue;
							// An empty amount or "null" decodes to null, matching encodeItems. A
							// comma decimal is accepted, so "1,5" becomes 1.5.
							if (!(part2[0].length() == 0)
									&& !"null".equals(part2[0])) {
								doubleValue = Double.valueOf(part2[0]
										.replace(",", "."));
							} else {
								doubleValue = null;
							}
							// A part with fewer than three fields throws here and is dropped.
							// Missing properties become "".
							PurchaseListItem item = new PurchaseListItem(
									doubleValue, part2[1], part2[2],
									part2.length > 3 ? part2[3] : "");
							itemList.add(item);
						} catch (Exception e) {
							// Only the broken item is lost; the items after it are still decoded.
							AppResourceHolder.getInstance().logException(e);
						}
					}
				}
			}
		} catch (Exception e) {
			// A null encoded string ends up here and yields an empty list.
			AppResourceHolder.getInstance().logException(e);
		}
		this.items = itemList;
	}

	/**
	 * @return an ArrayList of {@link PurchaseListItem}
	 */
	public final ArrayList getItems() {
		return items;
	}

}
