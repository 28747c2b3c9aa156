package rs.lib.time;

import rs.lib.h.e_2;

/**
 * Obfuscated name of {@link DateChangeMonitor}; field a is its onChange.
 */
public class b_2 extends DateChangeMonitor {
	public e_2 a = onChange;

	public b_2(Moment moment) {
		super(moment);
	}
}
