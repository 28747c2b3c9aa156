package rs.lib.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import rs.lib.RsSystem;
import rs.lib.util.IoUtil;

/**
 * Reads JSON files shipped in the app's assets.
 */
public class JsonLoader {
	public static JSONObject loadAsset(String path) throws IOException, JSONException {
		// Throws IOException for a missing asset, JSONException when the top level is not an
		// object.
		return new JSONObject(IoUtil.readText(RsSystem.geti().context.getAssets().open(path)));
	}
}
