package rs.lib.unit;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The unit chosen for each aspect ("temperature", "speed", "pressure", "distance", "rain").
 */
public class UnitSystem {
	private final String myId;
	private final Map<String, String> myUnits = new HashMap<>();

	/**
	 * Unit ids are the keys UnitManager.formatValue switches on.
	 */
	public UnitSystem(String id, String temperature, String speed, String pressure, String distance, String rain) {
		myId = id;
		myUnits.put("temperature", temperature);
		myUnits.put("speed", speed);
		myUnits.put("pressure", pressure);
		myUnits.put("distance", distance);
		myUnits.put("rain", rain);
	}

	public String getId() {
		return myId;
	}

	public String getUnit(String aspect) {
		return myUnits.get(aspect);
	}

	public void setUnit(String aspect, String unit) {
		myUnits.put(aspect, unit);
	}

	public void readJson(JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String aspect = keys.next();
			// Keys in the JSON overwrite; aspects it lacks keep their unit. Nothing is published
			// until apply().
			myUnits.put(aspect, json.getString(aspect));
		}
	}

	public void writeJson(JSONObject json) throws JSONException {
		for (Map.Entry<String, String> entry : myUnits.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
	}

	/** Publishes changed units when this is the selected system. */
	public void apply() {
		// Setting units alone notifies nobody; this dispatches change only for the selected
		// system.
		UnitManager.geti().afterSystemChange(this);
	}

	/** The formatted temperature never carries a degree sign of its own when the unit is left out. */
	public boolean addsDegreeSign() {
		return false;
	}
}
