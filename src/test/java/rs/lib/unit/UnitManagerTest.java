/*
 * Tests UnitManager.formatValue, which takes metric input (°C, mb, mm, m/s, m) and formats it in
 * the selected unit system. It also checks that onChange fires once for each real change. The
 * manager is a shared singleton, so @After puts the custom system's speed unit back and reselects
 * the default system.
 */
package rs.lib.unit;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class UnitManagerTest {
    private final UnitManager units = UnitManager.geti();

    @After
    public void restore() {
        units.getUnitSystem("custom").setUnit("speed", "mps");
        units.select(units.getDefaultId());
    }

    @Test
    public void formatsMetricValuesInTheSelectedSystem() {
        final int[] changes = {0};
        units.onChange.add(e -> changes[0]++);
        units.select("us");
        // Selecting the system already selected changes nothing, so the count stays at one.
        units.select("us");
        assertEquals(1, changes[0]);
        assertEquals("68°F", units.formatValue("temperature", 20f, true));
        // With the unit flag off only the number is shown; -40 °C is also -40 °F.
        assertEquals("-40", units.formatValue("temperature", -40f, false));
        assertEquals("29.92 in", units.formatValue("pressure", 1013.25f, true));
        assertEquals("0.50 in", units.formatValue("rain", 12.7f, true));
        // 5 m/s is 11.2 mph, rounded to 11; 10 km is 6.21 mi, shown with one decimal.
        assertEquals("11 mph", units.formatValue("speed", 5f, true));
        assertEquals("6.2 mi", units.formatValue("distance", 10000f, true));
        // NaN formats as a question mark.
        assertEquals("?", units.formatValue("temperature", Float.NaN, true));

        units.select("russia");
        assertEquals("760 mm", units.formatValue("pressure", 1013.25f, true));
        assertEquals("2.5 mm", units.formatValue("rain", 2.5f, true));

        units.select("metric");
        // -2.6 rounds to -3. 12.4 km shows no decimal while 2.5 km keeps one, so the precision
        // depends on the size of the value.
        assertEquals("-3°C", units.formatValue("temperature", -2.6f, true));
        assertEquals("1013 mb", units.formatValue("pressure", 1013.25f, true));
        assertEquals("2.5 km", units.formatValue("distance", 2500f, true));
        assertEquals("12 km", units.formatValue("distance", 12400f, true));

        // a unit changed in the selected custom system is published and used
        units.select("custom");
        int before = changes[0];
        UnitSystem custom = units.getSelectedUnitSystem();
        // The change is published only by apply(): one more onChange, after which 5 m/s formats as
        // 18 km/h.
        custom.setUnit("speed", "kph");
        custom.apply();
        assertEquals(before + 1, changes[0]);
        assertEquals("18 km/h", UnitManager.geti().formatValue("speed", 5f, true));
    }
}
