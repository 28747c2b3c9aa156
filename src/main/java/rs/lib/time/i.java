package rs.lib.time;

/**
 * Obfuscated name of {@link TimeFormat}.
 */
public class i extends TimeFormat {
	public i(boolean is24Hour) {
		super(is24Hour);
	}

	public String a(long localTime) {
		return format(localTime);
	}

	public boolean a() {
		return is24Hour();
	}
}
