package rs.lib.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import rs.lib.Logger;
import rs.lib.RsError;
import rs.lib.task.WorkerTask;
import rs.lib.util.IoUtil;

/**
 * Downloads a JSON object with an HTTP GET on a worker thread; the task fails with an error on a bad status or bad JSON.
 * The error carries no message, so the user sees a short one ("Update error"); the details and the url go to the log.
 */
public class JsonDownloadTask extends WorkerTask<JSONObject> {
	/**
	 * Applies to connecting and to each read separately.
	 */
	private static final int TIMEOUT_MS = 20000;

	// Set when the user asked for the download himself.
	public boolean manual = false;
	private final String myUrl;

	public JsonDownloadTask(String url) {
		myUrl = url;
	}

	public String getUrl() {
		return myUrl;
	}

	public JSONObject getJson() {
		return getResult();
	}

	@Override
	protected void doRun() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(myUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Connects here; a network failure throws IOException and ends as loadError.
			int code = connection.getResponseCode();
			// Any other status, other 2xx codes included, fails as loadError.
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.warn("HTTP " + code + ", url=" + myUrl);
				setError(new RsError("loadError", null));
				return;
			}
			setResult(new JSONObject(IoUtil.readText(connection.getInputStream())));
		} catch (IOException e) {
			Logger.warn(e + ", url=" + myUrl);
			setError(new RsError("loadError", null));
		} catch (JSONException e) {
			Logger.warn(e + ", url=" + myUrl);
			setError(new RsError("parseError", null));
		} finally {
			// Runs on every path, the early return on a bad status included.
			if (connection != null) connection.disconnect();
		}
	}

	@Override
	public String toString() {
		return "JsonDownloadTask{" + myUrl + "}";
	}
}
