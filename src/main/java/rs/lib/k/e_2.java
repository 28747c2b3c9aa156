package rs.lib.k;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * Obfuscated names of {@link JsonUtil}.
 */
public class e_2 extends JsonUtil {
	public static JSONObject b(JSONObject json, String name, boolean create) {
		return getJson(json, name, create);
	}

	public static JSONObject b(JSONObject json, String path) {
		return findNode(json, path);
	}

	public static String b(JSONObject json) {
		return formatJson(json);
	}

	public static String d(JSONObject json, String name) {
		return getAttribute(json, name);
	}

	public static int h(JSONObject json, String name) {
		return getIntAttribute(json, name);
	}
}
