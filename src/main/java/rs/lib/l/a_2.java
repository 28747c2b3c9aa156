package rs.lib.l;

import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;

/**
 * Obfuscated name of {@link RsLocale}: a = onChange, a(key) = get, c = isRtl.
 */
public class a_2 {
	public static final Signal a = RsLocale.onChange;
	public static boolean c = RsLocale.isRtl;

	public static String a(String key) {
		return RsLocale.get(key);
	}
}
