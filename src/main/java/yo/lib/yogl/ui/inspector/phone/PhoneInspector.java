/*
 * Fills the phone inspector with at most three lines: description, wind and humidity. Each is
 * dropped when its helper returns null or empty text.
 */
package yo.lib.yogl.ui.inspector.phone;

import java.util.List;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.inspector.Inspector;

/**
 * The phone inspector: description, wind and humidity.
 */
public class PhoneInspector extends Inspector {
    public PhoneInspector(MomentModel momentModel) {
        super(momentModel);
        name = "phoneInspector";
    }

    protected void collectLines(List<String> lines, MomentWeather w) {
        addLine(lines, formatDescription(w));
        addLine(lines, formatWind(w));
        addLine(lines, formatHumidity(w));
    }
}
