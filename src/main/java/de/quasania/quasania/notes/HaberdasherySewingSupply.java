/*
 * Represents a sewing-supply note that keeps its own properties as text values in a concurrent
 * map, alongside the name, text and photos it inherits from Note. setField accepts only names from
 * validFieldNames. getField returns the raw text, while getFieldValue passes the numeric ones
 * through AppUtils.localizeDecimal. matchesQuery first tries Note's name and text search and then
 * tests a subset of the fields, and buildSummary assembles a one-line description from type,
 * colors, dimensions and diameter. setFields stores the caller's map itself rather than a copy, so
 * that map becomes the note's live state, and getFields hands the same map back out.
 */
package de.quasania.quasania.notes;

import android.content.Context;
import android.text.TextUtils;

import app.sync.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HaberdasherySewingSupply extends Note {

    /**
     * Whitelist that setField checks; any other name is rejected with an Exception. Arrays.asList
     * gives a fixed-size list, so entries can be replaced but not added or removed at run time.
     */
    public static final List<String> validFieldNames = Arrays.asList("haberdashery_type", "length", "length_unit", "width", "width_unit", "diameter", "diameter_unit", "weight", "weight_unit", "amount", "repository", "bought_at", "bought_on", "colors", "url", "price", "currency");
    /**
     * Keys are field names and values are their text as entered. ConcurrentHashMap refuses null
     * keys and values, so an unset field is one that is absent from the map, never one mapped to
     * null.
     */
    private ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<>();
    private static final long serialVersionUID = 2487291811428737030L;

    public HaberdasherySewingSupply(String directory, String identifier, String versionToken, String name, ArrayList<Integer> photos) {
        super(directory, identifier, versionToken, name, photos);
    }

    @Override
    public final boolean matchesQuery(String query) {

        // By default, filter on name and text
        if (super.matchesQuery(query)) {
            return true;
        }

        if (this.fields == null) {
            return false;
        }

        // Normalised the same way as in Note: lowercased, with commas removed. For example, "Re,d"
        // becomes "red" and matches a colors value of "Dark Red". Stored values are only
        // lowercased, so commas in them stay.
        query = query.toLowerCase().replace(",", "");

        // Filter on note type = haberdashery_type
        if (!TextUtils.isEmpty(this.fields.get("haberdashery_type")) &&
                this.fields.get("haberdashery_type").toLowerCase().contains(query)) {
            return true;
        }

        // Filter on colors
        if (!TextUtils.isEmpty(this.fields.get("colors")) &&
                this.fields.get("colors").toLowerCase().contains(query)) {
            return true;
        }

        // Filter on width
        if (!TextUtils.isEmpty(this.fields.get("width")) &&
                this.fields.get("width").toLowerCase().contains(query)) {
            return true;
        }

        // Filter on length
        if (!TextUtils.isEmpty(this.fields.get("length")) &&
                this.fields.get("length").toLowerCase().contains(query)) {
            return true;
        }

        // Filter on diameter
        if (!TextUtils.isEmpty(this.fields.get("diameter")) &&
                this.fields.get("diameter").toLowerCase().contains(query)) {
            return true;
        }

        // Filter on url
        if (!TextUtils.isEmpty(this.fields.get("url")) &&
                this.fields.get("url").toLowerCase().contains(query)) {
            return true;
        }

        return false;
    }

    public final ConcurrentHashMap<String, String> getFields() {
        return this.fields;
    }

    /**
     * The stored text of a field, unformatted, or null when it is not set.
     */
    public final String getField(String field) {
        return this.fields == null ? null : this.fields.get(field);
    }

    /**
     * Display value: length, width, diameter, weight and price go through localizeDecimal, and
     * every other name comes back exactly as stored, including null for an unset field.
     */
    public final String getFieldValue(String fieldName) {
        switch(fieldName) {
            case "length":
            case "width":
            case "diameter":
            case "weight":
            case "price":
                return AppUtils.getInstance().localizeDecimal(this.fields.get(fieldName));
            default:
                return this.fields.get(fieldName);
        }
    }

    /**
     * A part is preceded by ", " only when something already precedes it, so the result never
     * starts with a separator, and a null or empty map yields "". Example: type "Zipper", colors
     * "red" and length "20" with no width give "Zipper, red, " followed by the localized 20, a
     * space and the unit label. omitType drops the type, and a width is shown only together with a
     * length.
     */
    public final String buildSummary(Context context, boolean omitType) {

        StringBuilder summary = new StringBuilder();

        if (this.fields == null || this.fields.size() <= 0) {
            return summary.toString();
        }

        // Type first
        if (!omitType && !TextUtils.isEmpty(this.fields.get("haberdashery_type"))) {
            // Line breaks become spaces so that the summary stays on one line.
            summary.append(this.fields.get("haberdashery_type").replace("\n", " "));
        }

        // Color second
        if (!TextUtils.isEmpty(this.fields.get("colors"))) {
            if (summary.length() > 0) {
                summary.append(", ");
            }
            summary.append(this.fields.get("colors").replace("\n", " "));
        }

        // Length and width third
        if (!TextUtils.isEmpty(this.fields.get("length")) && !TextUtils.isEmpty(this.fields.get("width"))) {
            if (summary.length() > 0) {
                summary.append(", ");
            }
            summary.append(AppUtils.getInstance().localizeDecimal(this.fields.get("length")));
            summary.append(" ");
            summary.append(AppUtils.getInstance().getUnitLabel(context, this.fields.get("length_unit")));
            summary.append(" x ");
            summary.append(AppUtils.getInstance().localizeDecimal(this.fields.get("width")));
            summary.append(" ");
            summary.append(AppUtils.getInstance().getUnitLabel(context, this.fields.get("width_unit")));
        }
        else if (!TextUtils.isEmpty(this.fields.get("length"))) {
            if (summary.length() > 0) {
                summary.append(", ");
            }
            summary.append(AppUtils.getInstance().localizeDecimal(this.fields.get("length")));
            summary.append(" ");
            summary.append(AppUtils.getInstance().getUnitLabel(context, this.fields.get("length_unit")));
        }

        // Diameter fourth
        if (!TextUtils.isEmpty(this.fields.get("diameter"))) {
            if (summary.length() > 0) {
                summary.append(", ");
            }
            summary.append("\u2205 ");
            summary.append(AppUtils.getInstance().localizeDecimal(this.fields.get("diameter")));
            summary.append(" ");
            summary.append(AppUtils.getInstance().getUnitLabel(context, this.fields.get("diameter_unit")));
        }

        // return
        return summary.toString();
    }

    /**
     * Unknown names are rejected before anything is written. A null value makes
     * ConcurrentHashMap.put throw NullPointerException, which is not caught here.
     */
    public final void setField(String name, String value) throws Exception {
        if (!HaberdasherySewingSupply.validFieldNames.contains(name)) {
            throw new Exception(name + " is not a valid field!");
        }
        try {
            this.fields.put(name, value);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("Given string for field " + name + " is not a number.");
        }
    }

    public final void setFields(ConcurrentHashMap<String, String> fields) {
        this.fields = fields;
    }
}
