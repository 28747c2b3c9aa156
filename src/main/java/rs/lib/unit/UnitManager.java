/*
 * Keeps one process-wide set of five named unit systems, selects one from the default locale's
 * country when created, and formats metric values in the unit the selected system gives an aspect.
 * select and afterSystemChange dispatch onChange so views can reformat, and formatValue reads the
 * selected system on every call, so a change shows on the next format.
 */
package rs.lib.unit;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * Unit systems and value formatting. Values come in metric: temperature C, speed m/s, pressure mb, distance m, rain mm.
 */
public class UnitManager {
	private static UnitManager ourInstance;

	public final Signal onChange = new Signal();
	private final Map<String, UnitSystem> mySystems = new LinkedHashMap<>();
	private UnitSystem mySelected;

	/**
	 * Creates the single instance on first use; synchronized so concurrent first calls share one.
	 */
	public static synchronized UnitManager geti() {
		if (ourInstance == null) ourInstance = new UnitManager();
		return ourInstance;
	}

	private UnitManager() {
		add(new UnitSystem("metric", "c", "mps", "mb", "km", "mm"));
		add(new UnitSystem("us", "f", "mph", "in", "mile", "in"));
		add(new UnitSystem("uk", "c", "mph", "mb", "mile", "mm"));
		add(new UnitSystem("russia", "c", "mps", "mm", "km", "mm"));
		add(new UnitSystem("custom", "c", "mps", "mb", "km", "mm"));
		// getDefaultId returns only ids added above, so a system is selected from the start.
		mySelected = mySystems.get(getDefaultId());
	}

	private void add(UnitSystem system) {
		mySystems.put(system.getId(), system);
	}

	/**
	 * Maps the US, GB and RU country codes to their systems; any other country gets metric.
	 */
	public String getDefaultId() {
		String country = Locale.getDefault().getCountry();
		if ("US".equals(country)) return "us";
		if ("GB".equals(country)) return "uk";
		if ("RU".equals(country)) return "russia";
		return "metric";
	}

	public UnitSystem getUnitSystem(String id) {
		return mySystems.get(id);
	}

	public UnitSystem getSelectedUnitSystem() {
		return mySelected;
	}

	public void select(String id) {
		UnitSystem system = mySystems.get(id);
		// An unknown id or the system already selected is ignored, so onChange fires only on a
		// real switch.
		if (system == null || system == mySelected) return;
		mySelected = system;
		onChange.dispatch(new Event("change"));
	}

	void afterSystemChange(UnitSystem system) {
		// Reached from UnitSystem.apply; edits to a system that is not selected are not announced.
		if (system == mySelected) onChange.dispatch(new Event("change"));
	}

	public String formatValue(String aspect, float value, boolean withUnit) {
		String unit = mySelected.getUnit(aspect);
		// NaN, or an aspect with no unit in the selected system, gives "?".
		if (Float.isNaN(value) || unit == null) return "?";
		String text;
		String symbol;
		switch (unit) {
			case "c": text = round(value); symbol = "°C"; break;
			// Celsius to Fahrenheit: 20 gives 20 * 9 / 5 + 32 = 68, shown as 68°F.
			case "f": text = round(value * 9f / 5f + 32f); symbol = "°F"; break;
			case "mps": text = round(value); symbol = " m/s"; break;
			case "kph": text = round(value * 3.6f); symbol = " km/h"; break;
			case "mph": text = round(value * 2.236936f); symbol = " mph"; break;
			case "knot": text = round(value * 1.943844f); symbol = " kn"; break;
			case "mb": text = round(value); symbol = " mb"; break;
			// mm means mmHg for pressure (1013 mb * 0.750062 rounds to 760) and plain millimetres
			// for other aspects.
			case "mm": text = "pressure".equals(aspect) ? round(value * 0.750062f) : decimal(value); symbol = " mm"; break;
			// Two decimals; pressure converts from mb (1013 * 0.02953 = 29.91), other aspects from
			// mm (25.4 mm gives 1.00).
			case "in": text = String.format(Locale.US, "%.2f", "pressure".equals(aspect) ? value * 0.02953f : value / 25.4f); symbol = " in"; break;
			// Distance arrives in metres: 2500 gives decimal(2.5), shown as 2.5 km.
			case "km": text = decimal(value / 1000f); symbol = " km"; break;
			case "mile": text = decimal(value / 1609.344f); symbol = " mi"; break;
			// An unrecognised unit prints the unconverted value followed by the unit id.
			default: text = decimal(value); symbol = " " + unit;
		}
		return withUnit ? text + symbol : text;
	}

	private static String round(float v) {
		return Integer.toString(Math.round(v));
	}

	private static String decimal(float v) {
		// Magnitudes of 10 or more are whole numbers; smaller ones keep one decimal with a dot, so
		// 2.54 gives 2.5.
		if (Math.abs(v) >= 10) return Integer.toString(Math.round(v));
		return String.format(Locale.US, "%.1f", v);
	}
}
