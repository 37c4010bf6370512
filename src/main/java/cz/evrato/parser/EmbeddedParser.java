/*
 * Reads typed values, nested objects and arrays from JSON nodes, and falls back to defaults when a
 * key is absent or holds JSON null. The single-value getters delegate to the inherited generic
 * get, which casts the raw value to the requested type. getEmbeddedNode looks inside the node's
 * "_embedded" object and always returns a list, whether the entry holds one object or many.
 */
package cz.evrato.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EmbeddedParser extends BaseParser {

    /**
     * Defaults used when the caller gives none; a missing number reads as MIN_VALUE, which cannot
     * be told apart from a stored MIN_VALUE.
     */
    private static final String OPT_STRING = "";
    private static final Integer OPT_INT = Integer.MIN_VALUE;
    private static final Long OPT_LONG = Long.MIN_VALUE;
    private static final Boolean OPT_BOOLEAN = false;

    public static String getString(JSONObject node, String key) {
        return getString(node, key, OPT_STRING);
    }

    public static String getString(JSONObject node, String key, String defValue) {
        String str = get(node, key);
        return (str != null) ? str : defValue;
    }

    public static int getInt(JSONObject node, String key) {
        return getInt(node, key, OPT_INT);
    }

    public static int getInt(JSONObject node, String key, int defValue) {
        Integer val = get(node, key);
        return (val != null) ? val : defValue;
    }

    public static long getLong(JSONObject node, String key) {
        return getLong(node, key, OPT_LONG);
    }

    public static long getLong(JSONObject node, String key, long defValue) {
        Object val = get(node, key);
        // org.json gives an Integer for numbers that fit in an int and a Long for larger ones, so
        // both are widened; for example, 5 arrives as an Integer and becomes 5L.
        return (val != null) ? (val instanceof Long ? ((Long) val) : ((Integer) val).longValue()) : defValue;
    }

    public static boolean getBool(JSONObject node, String key) {
        return getBool(node, key, OPT_BOOLEAN);
    }

    public static boolean getBool(JSONObject node, String key, boolean defValue) {
        Boolean bool = get(node, key);
        return (bool != null) ? bool : defValue;
    }

    /**
     * Returns an empty list when node is null or its "_embedded" object lacks key; an array value
     * adds each element, and any other value is added as one object.
     */
    public static List<JSONObject> getEmbeddedNode(JSONObject node, String key) {
        List<JSONObject> result = new ArrayList<>();
        if (node != null) {
            JSONObject embedded = getEmbeddedNode(node);
            if (embedded != null && embedded.has(key)) {
                // optJSONArray is non-null only when the value is an array, which selects the
                // many-item branch.
                if (embedded.optJSONArray(key) != null) {
                    result.addAll(getArray(embedded, key));
                } else {
                    result.add(getObject(embedded, key));
                }
            }
        }
        return result;
    }

    public static JSONObject getObject(JSONObject node, String key) {
        return get(node, key);
    }

    public static List<JSONObject> getArray(JSONObject node, String key) {
        List<JSONObject> result = new ArrayList<>();
        // Unlike the getters, node must not be null here; a missing or non-array key gives an
        // empty list.
        JSONArray arr = node.optJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // optJSONObject yields null for elements that are not objects, so the list can
                // contain nulls.
                result.add(arr.optJSONObject(i));
            }
        }
        return result;
    }

    public static List<String> getArrayString(JSONObject node, String key) {
        List<String> result = new ArrayList<>();
        JSONArray arr = node.optJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // optString converts each element to text.
                result.add(arr.optString(i));
            }
        }
        return result;
    }

    public static List<Long> getArrayNumber(JSONObject node, String key) {
        List<Long> result = new ArrayList<>();
        JSONArray arr = node.optJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // optLong converts numeric elements and gives 0 for values it cannot convert.
                result.add(arr.optLong(i));
            }
        }
        return result;
    }

    private static JSONObject getEmbeddedNode(JSONObject node) {
        return node.optJSONObject(Constants.HalRoot.EMBEDDED);
    }
}
