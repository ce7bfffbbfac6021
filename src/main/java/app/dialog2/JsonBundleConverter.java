/*
 * Converts a JSONObject into an Android Bundle by walking its keys and putting each value with the
 * typed put method chosen from a table keyed by the value's runtime class. The static block fills
 * that table when the class loads, so it is ready before toBundle can run. Nested objects become
 * nested Bundles through recursion, JSON nulls are left out, and arrays are accepted only as lists
 * of strings. Any value type not in the table makes the whole conversion throw, so no partly built
 * Bundle is returned.
 */
package app.dialog2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.checks.ComparisonUtils;

public abstract class JsonBundleConverter {
    /**
     * Looked up with getClass, so only exact classes match; a subclass of a registered type counts
     * as unsupported.
     */
    public static final HashMap<Class<?>, CareInstruction> typeHandlers = new HashMap();

    public static final Bundle toBundle(JSONObject jsonObject) throws JSONException {
        ComparisonUtils.checkParameterNotNull(jsonObject, "jsonObject");
        Bundle bundle = new Bundle();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String next = it.next();
            Object obj = jsonObject.get(next);
            // Keys whose value is JSONObject.NULL are skipped, so the Bundle has no entry for them
            // rather than a null one.
            if (obj != JSONObject.NULL) {
                if (obj instanceof JSONObject) {
                    bundle.putBundle(next, toBundle((JSONObject) obj));
                } else {
                    CareInstruction handler = typeHandlers.get(obj.getClass());
                    if (handler != null) {
                        ComparisonUtils.checkValueNotNull(next, "key");
                        // Every registered handler is a TypeTag, and its kind picks the put method
                        // below, matching the numbers given in the static block.
                        switch (((TypeTag) handler).kind) {
                            case 0:
                                bundle.putBoolean(next, (Boolean) obj);
                                break;
                            case 1:
                                // A JSON number keeps the width of the class the parser produced:
                                // an Integer is stored as int, a Long as long and a Double as
                                // double.
                                bundle.putInt(next, ((Number) obj).intValue());
                                break;
                            case 2:
                                bundle.putLong(next, ((Number) obj).longValue());
                                break;
                            case 3:
                                bundle.putDouble(next, ((Number) obj).doubleValue());
                                break;
                            case 4:
                                bundle.putString(next, (String) obj);
                                break;
                            case 5:
                                // A String array value is rejected even though its class is
                                // registered.
                                throw new IllegalArgumentException("Unexpected type from JSON");
                            default:
                                // Kind 6, the JSONArray entry, is the only one that reaches this
                                // default.
                                JSONArray jsonArray = (JSONArray) obj;
                                ArrayList arrayList = new ArrayList();
                                if (jsonArray.length() != 0) {
                                    int length = jsonArray.length();
                                    if (length > 0) {
                                        int i = 0;
                                        do {
                                            int nextIndex = i + 1;
                                            Object element = jsonArray.get(i);
                                            // All elements must be strings: an array holding the
                                            // number 3 throws, while an empty array gives an empty
                                            // string list.
                                            if (!(element instanceof String)) {
                                                throw new IllegalArgumentException(ComparisonUtils.concat(element.getClass(), "Unexpected type in an array: "));
                                            }
                                            arrayList.add(element);
                                            i = nextIndex;
                                        } while (i < length);
                                    }
                                }
                                bundle.putStringArrayList(next, arrayList);
                                break;
                        }
                    } else {
                        // Any other class, such as a Boolean subclass or an unregistered number
                        // type, aborts the conversion.
                        throw new IllegalArgumentException(ComparisonUtils.concat(obj.getClass(), "Unsupported type: "));
                    }
                }
            }
        }
        return bundle;
    }

    static {
        HashMap<Class<?>, CareInstruction> hashMap = typeHandlers;
        hashMap.put(Boolean.class, new TypeTag(0));
        hashMap.put(Integer.class, new TypeTag(1));
        hashMap.put(Long.class, new TypeTag(2));
        hashMap.put(Double.class, new TypeTag(3));
        hashMap.put(String.class, new TypeTag(4));
        hashMap.put(String[].class, new TypeTag(5));
        hashMap.put(JSONArray.class, new TypeTag(6));
    }
}
