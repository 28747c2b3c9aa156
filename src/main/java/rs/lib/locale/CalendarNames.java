package rs.lib.locale;

import java.util.Arrays;
import java.util.List;

/**
 * Month and week day names as locale keys (English).
 */
public class CalendarNames {
	/**
	 * Fixed-size list; set() on it changes it for every caller.
	 */
	private static final List<String> MONTHS = Arrays.asList("January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December");
	private static final List<String> WEEKDAYS = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday");

	/** Index 0 = January. */
	public static List<String> getMonthNames() {
		// The same shared list on each call, not a copy.
		return MONTHS;
	}

	/** Index 0 = Sunday. */
	public static List<String> getWeekdayNames() {
		return WEEKDAYS;
	}
}
