/*
 * Reads and writes nested org.json objects by slash-separated paths. getJson walks down the chain
 * of objects, or builds it. findValue splits off the last name and reads it from the parent found
 * that way, and the typed getters convert its result with a fallback default. Stores go through
 * put, which turns the checked JSONException into an unchecked IllegalArgumentException, so
 * callers need no try block.
 */
package rs.lib.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers. A null node gives the default (or null); paths are names joined with "/".
 */
public class JsonUtil {
	/** The node at the path; missing nodes are created when create is true, else null. */
	public static JSONObject getJson(JSONObject json, String path, boolean create) {
		if (json == null) return null;
		JSONObject node = json;
		// Each name goes one level down. With create true, a missing child or a non-object child,
		// such as a string under that name, is replaced by a new empty object.
		for (String name : path.split("/")) {
			Object child = node.opt(name);
			if (!(child instanceof JSONObject)) {
				if (!create) return null;
				child = new JSONObject();
				put(node, name, child);
			}
			node = (JSONObject) child;
		}
		return node;
	}

	public static JSONObject findNode(JSONObject json, String path) {
		return getJson(json, path, false);
	}

	public static JSONObject obtainNode(JSONObject json, String path) {
		return getJson(json, path, true);
	}

	/** The value at the path, or null. */
	public static Object findValue(JSONObject json, String path) {
		// With no slash, i is -1, so the parent is json itself and substring(0) is the whole path.
		// For "a/b/c" the parent is found at "a/b" and the name read is "c".
		int i = path.lastIndexOf('/');
		JSONObject parent = i == -1 ? json : getJson(json, path.substring(0, i), false);
		if (parent == null) return null;
		Object value = parent.opt(path.substring(i + 1));
		// JSON null counts as absent, so every getter falls back to its default for it.
		return value == JSONObject.NULL ? null : value;
	}

	public static JSONArray findArray(JSONObject json, String path) {
		Object value = findValue(json, path);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public static JSONArray getArray(JSONObject json, String name, boolean create) {
		if (json == null) return null;
		Object value = json.opt(name);
		// With create true, a non-array value under the name is overwritten by a new empty array.
		if (value instanceof JSONArray) return (JSONArray) value;
		if (!create) return null;
		JSONArray array = new JSONArray();
		put(json, name, array);
		return array;
	}

	public static void putNode(JSONObject parent, String name, JSONObject child) {
		put(parent, name, child);
	}

	public static void removeNode(JSONObject json, String path) {
		int i = path.lastIndexOf('/');
		JSONObject parent = i == -1 ? json : getJson(json, path.substring(0, i), false);
		// Removing a missing name, or from a missing parent, does nothing.
		if (parent != null) parent.remove(path.substring(i + 1));
	}

	public static String getString(JSONObject json, String path, String def) {
		Object value = findValue(json, path);
		// Any non-null value is turned into text, so the number 5 gives "5" and a nested object
		// gives its JSON text.
		return value == null ? def : value.toString();
	}

	public static String getAttribute(JSONObject json, String path) {
		return getString(json, path, null);
	}

	/** Throws NumberFormatException when the value is missing or not a whole number. */
	public static int getIntAttribute(JSONObject json, String path) {
		return Integer.parseInt(getAttribute(json, path));
	}

	/** A null value removes the attribute. */
	public static void setAttribute(JSONObject json, String name, String value) {
		if (value == null) {
			json.remove(name);
			return;
		}
		put(json, name, value);
	}

	public static boolean getBoolean(JSONObject json, String path, boolean def) {
		Object value = findValue(json, path);
		if (value instanceof Boolean) return (Boolean) value;
		// Boolean.parseBoolean ignores case and reads any other string as false, not as the
		// default.
		if (value instanceof String) return Boolean.parseBoolean((String) value);
		return def;
	}

	public static void setBoolean(JSONObject json, String name, boolean value) {
		put(json, name, value);
	}

	public static int getInt(JSONObject json, String path, int def) {
		Object value = findValue(json, path);
		// intValue truncates toward zero, so 2.9 gives 2. A string must be a plain integer, so
		// "2.9" gives the default.
		if (value instanceof Number) return ((Number) value).intValue();
		try {
			if (value instanceof String) return Integer.parseInt((String) value);
		} catch (NumberFormatException e) {
			return def;
		}
		return def;
	}

	public static void setInt(JSONObject json, String name, int value) {
		put(json, name, value);
	}

	public static float getFloat(JSONObject json, String path, float def) {
		Object value = findValue(json, path);
		// Float.parseFloat also accepts "Infinity", so infinities that setDouble stored as text
		// read back too.
		if (value instanceof Number) return ((Number) value).floatValue();
		try {
			if (value instanceof String) return Float.parseFloat((String) value);
		} catch (NumberFormatException e) {
			return def;
		}
		return def;
	}

	/** NaN is stored as "NaN", which getFloat reads back. */
	public static void setDouble(JSONObject json, String name, double value) {
		// org.json refuses non-finite numbers, so these are stored as text such as "Infinity";
		// finite values stay numbers.
		put(json, name, Double.isNaN(value) || Double.isInfinite(value) ? (Object) Double.toString(value) : (Object) value);
	}

	/** Indented text, or null for a null node. */
	public static String formatJson(JSONObject json) {
		if (json == null) return null;
		try {
			// Indents by two spaces; if org.json refuses the indented form, the compact text is
			// returned instead.
			return json.toString(2);
		} catch (JSONException e) {
			return json.toString();
		}
	}

	private static void put(JSONObject json, String name, Object value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
