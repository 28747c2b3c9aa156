/*
 * Carries a string value with an optional error id; provided means no error and a non-null value.
 */
package yo.lib.model.yodata;

import org.json.JSONObject;

public class YoString {
    public String value;
    public String error;

    public boolean isProvided() {
        return error == null && value != null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        error = null;
    }

    public void setString(YoString s) {
        value = s.value;
        error = s.error;
    }

    public void clear() {
        value = null;
        error = null;
    }

    /**
     * Clears first, so a missing key or a null parent leaves the string null and not provided.
     */
    public void readJson(JSONObject parent, String name) {
        clear();
        if (parent == null) return;
        value = parent.optString(name, null);
    }

    /**
     * Returns null when no value is set.
     */
    public String toString() {
        return value;
    }
}
