/*
 * Checks how WeatherIcon turns one moment's weather into frames of the weather icon atlas: a main
 * image at child 0 and a cloud overlay at child 1, whose texture, visibility and alpha follow the
 * sky. Each test builds a MomentWeather from inline JSON with the weather helper and passes it to
 * selectWeather. It then reads frameIndex and the two children, and checks that copyFrom carries
 * both the frame and the hidden state to a second icon. A third test pins the static tables that
 * map frame indices to importance, intensity and names.
 */
package yo.lib.yogl.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.display.MovieClip;
import rs.lib.display.Image;
import rs.lib.display.Texture;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WeatherIconTest {
    // the frames the time bar's weather layer hands its icons
    private final Texture[] frames = new MovieClip(AppHost.getInstance().uiAtlas.getTexture("weather_icons")).getFrames();
    /**
     * JUnit makes a new test object for each test method, so every test starts from a fresh icon,
     * and one test's selectWeather calls cannot leak into another.
     */
    private final WeatherIcon icon = new WeatherIcon(frames);

    private static MomentWeather weather(String sky) throws Exception {
        MomentWeather w = new MomentWeather();
        // The sky object is pasted into JSON text with unquoted keys and single-quoted strings,
        // which the org.json parser accepts.
        w.readJson(new JSONObject("{sky: " + sky + "}"));
        return w;
    }

    private Image image() {
        // The icon keeps its main image as child 0 and the cloud overlay as child 1; both helpers
        // depend on that order.
        return icon.getChildAt(0);
    }

    private Image cloud() {
        return icon.getChildAt(1);
    }

    @Test
    public void rainShowsTheRainFrameWithItsCloudFadedForALowChance() throws Exception {
        // With probability 0.8 the image keeps alpha 1, while the 0.2 snow case below drops both
        // image and cloud to 0.6, so the fade follows the chance of precipitation.
        icon.selectWeather(weather("{clouds: 'overcast', precipitation: {mode: 'rain', intensity: 'regular', probability: 0.8}}"), false);
        assertTrue(icon.isVisible());
        assertEquals(WeatherIcon.RAIN, icon.frameIndex);
        assertSame(frames[WeatherIcon.RAIN], image().getTexture());
        assertTrue(cloud().isVisible());
        assertSame(frames[WeatherIcon.PRECIPITATION_CLOUD], cloud().getTexture());
        assertEquals(1, image().getAlpha(), 0);
        assertEquals(image().getWidth(), icon.getWidth(), 0);

        // No clouds key is given here; mode 'snow' with intensity 'light' alone picks LIGHT_SNOW.
        icon.selectWeather(weather("{precipitation: {mode: 'snow', intensity: 'light', probability: 0.2}}"), true);
        assertEquals(WeatherIcon.LIGHT_SNOW, icon.frameIndex);
        assertEquals(0.6f, image().getAlpha(), 0.001);
        assertEquals(0.6f, cloud().getAlpha(), 0.001);

        // A thunderstorm value without precipitation picks THUNDERSTORM with its own cloud frame.
        // The alpha left at 0.6 by the previous call must return to 1, so selectWeather has to
        // reset the fade and not carry it over.
        icon.selectWeather(weather("{clouds: 'mostlyCloudy', thunderstorm: 0.7}"), false);
        assertEquals(WeatherIcon.THUNDERSTORM, icon.frameIndex);
        assertSame(frames[WeatherIcon.THUNDERSTORM_CLOUD], cloud().getTexture());
        assertEquals(1, image().getAlpha(), 0);
    }

    @Test
    public void dayAndNightFramesHideTheCloudAndAnErrorHidesTheIcon() throws Exception {
        // This rain state comes first so that the next call has to replace it; the clear sky must
        // then hide the cloud that the rain frame showed.
        icon.selectWeather(weather("{clouds: 'clear', precipitation: {mode: 'rain', intensity: 'heavy'}}"), false);
        // With true as the second argument, a clear sky maps to CLEAR_NIGHT rather than a day
        // frame.
        icon.selectWeather(weather("{clouds: 'clear'}"), true);
        assertEquals(WeatherIcon.CLEAR_NIGHT, icon.frameIndex);
        assertFalse(cloud().isVisible());
        icon.selectWeather(weather("{clouds: 'partlyCloudy'}"), false);
        assertEquals(WeatherIcon.PARTLY_CLOUDY, icon.frameIndex);
        assertSame(frames[WeatherIcon.PARTLY_CLOUDY], image().getTexture());

        // copyFrom is given an icon built on the same frames, and it carries over the selected
        // frame index.
        WeatherIcon copy = new WeatherIcon(frames);
        copy.copyFrom(icon);
        assertEquals(WeatherIcon.PARTLY_CLOUDY, copy.frameIndex);

        MomentWeather failed = weather("{clouds: 'clear'}");
        // setError marks the weather as failed, and selectWeather then hides the whole icon even
        // though the sky itself is clear.
        failed.setError("notFound", "Location not found");
        icon.selectWeather(failed, false);
        assertFalse(icon.isVisible());
        // a copy of the hidden icon hides too, rather than showing the frame it had before
        copy.copyFrom(icon);
        assertFalse(copy.isVisible());
    }

    @Test
    public void classifications() {
        // Importance ranks HEAVY_RAIN at 5, LIGHT_SNOW at 4 and THUNDERSTORM at 0.
        assertEquals(5, WeatherIcon.getImportanceIndex(WeatherIcon.HEAVY_RAIN));
        assertEquals(4, WeatherIcon.getImportanceIndex(WeatherIcon.LIGHT_SNOW));
        assertEquals(0, WeatherIcon.getImportanceIndex(WeatherIcon.THUNDERSTORM));
        // Intensity runs 0 for light, 1 for the plain frame and 2 for heavy, with -1 for frames
        // that are not precipitation, such as FOG.
        assertEquals(0, WeatherIcon.getIntensityIndex(WeatherIcon.LIGHT_RAIN));
        assertEquals(1, WeatherIcon.getIntensityIndex(WeatherIcon.SNOW));
        assertEquals(2, WeatherIcon.getIntensityIndex(WeatherIcon.HEAVY_SNOW));
        assertEquals(-1, WeatherIcon.getIntensityIndex(WeatherIcon.FOG));
        assertFalse(WeatherIcon.isPrecipitation(WeatherIcon.THUNDERSTORM));
        // Names do not follow the constant names: OVERCAST is named "cloudy".
        assertEquals("cloudy", WeatherIcon.getName(WeatherIcon.OVERCAST));
        assertEquals("thunderCloud", WeatherIcon.getNames()[WeatherIcon.THUNDERSTORM_CLOUD]);
        // getNames holds one entry for each index from 0 through BOUNDS, so BOUNDS is the highest
        // frame index.
        assertEquals(WeatherIcon.BOUNDS + 1, WeatherIcon.getNames().length);
    }
}
