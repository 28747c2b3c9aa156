/*
 * Fills the tablet inspector with up to six lines in a fixed order: description, wind, pressure,
 * humidity, visibility and update time. Any line whose helper returns null or empty text is left
 * out, and the lines after it move up.
 */
package yo.lib.yogl.ui.inspector.classic;

import java.util.List;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.inspector.Inspector;

/**
 * The tablet inspector: description, wind, pressure, humidity, visibility and the update time.
 */
public class ClassicInspector extends Inspector {
    public boolean allowClip = false;

    public ClassicInspector(MomentModel momentModel) {
        super(momentModel);
        name = "classicInspector";
    }

    protected void collectLines(List<String> lines, MomentWeather w) {
        addLine(lines, formatDescription(w));
        addLine(lines, formatWind(w));
        addLine(lines, formatPressure(w));
        addLine(lines, formatHumidity(w));
        addLine(lines, formatVisibility(w));
        addLine(lines, WeatherUtil.formatUpdateTime(w));
    }
}
