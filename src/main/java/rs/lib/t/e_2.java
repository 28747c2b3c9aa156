package rs.lib.t;

import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;
import rs.lib.event.Signal;

/**
 * Obfuscated base of {@link UnitManager}: c() = geti(), a = onChange, a(...) = formatValue, a() = selected system.
 */
public abstract class e_2 {
	public Signal a;

	public static e_2 c() {
		return UnitManager.geti();
	}

	public String a(String aspect, float value, boolean withUnit) {
		return ((UnitManager) this).formatValue(aspect, value, withUnit);
	}

	public UnitSystem a() {
		return ((UnitManager) this).getSelectedUnitSystem();
	}
}
