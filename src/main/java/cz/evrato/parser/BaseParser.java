package cz.evrato.parser;

import org.json.JSONObject;

abstract class BaseParser {
    protected static final String TAG = "BaseParser";

    // Missing keys and JSON null values both yield null.
    static <T> T get(JSONObject node, String key) {
        T obj = null;
        if (node != null && node.has(key)) {
            // Unchecked cast: a value of another type throws ClassCastException at the caller's
            // assignment, not here.
            obj = (T) node.opt(key);
        }
        return obj != JSONObject.NULL ? obj : null;
    }
}
