package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoString;

/**
 * Cloud cover id: "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast".
 */
public class Clouds extends YoString {
}
