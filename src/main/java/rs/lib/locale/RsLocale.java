package rs.lib.locale;

import java.util.Locale;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * Texts by key. No translations are shipped, so a key is its own text.
 */
public class RsLocale {
	public static final Signal onChange = new Signal();
	private static String ourLanguage = Locale.getDefault().getLanguage();
	/**
	 * Taken from the device default locale when the class loads.
	 */
	public static boolean isRtl = isRtlLanguage(ourLanguage);

	public static String get(String key) {
		return key;
	}

	/** Replaces {0}, {1}, ... in the key's text with the arguments. */
	public static String format(String key, Object... args) {
		String text = get(key);
		for (int i = 0; i < args.length; i++) {
			// Every occurrence is replaced; unused arguments are ignored. "{0} of {1}" with 3, 5
			// gives "3 of 5".
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	/** Sets the UI language code ("en", "ru", "ar", ...); right-to-left follows it. */
	public static void setLanguage(String language) {
		// Setting the current language sends no change event.
		if (language.equals(ourLanguage)) return;
		ourLanguage = language;
		isRtl = isRtlLanguage(language);
		// Dispatched after isRtl is updated, so listeners see the new direction.
		onChange.dispatch(new Event("change"));
	}

	private static boolean isRtlLanguage(String language) {
		// Both "he" and "iw": older Java Locale versions report Hebrew as "iw".
		return language.equals("ar") || language.equals("he") || language.equals("iw") || language.equals("fa") || language.equals("ur");
	}

	public static boolean isRussian() {
		return ourLanguage.equals("ru");
	}
}
