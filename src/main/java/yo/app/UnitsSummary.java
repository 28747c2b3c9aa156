package yo.app;

import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;

/**
 * The summary of the units entry in Settings: the selected unit system and its temperature unit.
 */
public class UnitsSummary {

    public static String get() {
        UnitSystem system = UnitManager.geti().getSelectedUnitSystem();
        String id = system.getId();
        // Ids of up to two letters are upper-cased whole ("ab" gives "AB"); longer ones get only a
        // capital first letter.
        String name = id.length() <= 2 ? id.toUpperCase() : Character.toUpperCase(id.charAt(0)) + id.substring(1);
        // Any temperature unit other than "f" shows as °C.
        String temperature = "f".equals(system.getUnit("temperature")) ? "°F" : "°C";
        return RsLocale.get(name) + ", " + temperature;
    }
}
