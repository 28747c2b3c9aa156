package rs.lib.k;

import rs.lib.json.JsonDownloadTask;

/**
 * Obfuscated name of {@link JsonDownloadTask}.
 */
public class d_2 extends JsonDownloadTask {
	public d_2(String url) {
		super(url);
	}
}
