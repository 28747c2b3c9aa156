/*
 * Shows one weather picture chosen by an integer frame index into a texture array, and can add a
 * cloud overlay for rain, snow and thunderstorm frames. selectWeather asks the app host's icon
 * picker for an index, passes it to select to swap or lazily create the images, then passes the
 * precipitation chance to setPrecipitationChance, which dims the images through updateRainAlpha.
 * The static constants serve both as texture-array indices and as indices into the name table
 * built in the static block, so the two must stay in the same order.
 */
package yo.lib.yogl.ui.weather;

import rs.lib.display.Image;
import rs.lib.display.Texture;
import rs.lib.ui.controls.Control;

import yo.lib.AppHost;
import yo.lib.model.weather.model.MomentWeather;

public class WeatherIcon extends Control {
    public static final float HORIZONTAL_PADDING = 2;
    /**
     * -1 means nothing selected yet. select compares against it to skip redundant texture swaps.
     */
    public int frameIndex;
    /**
     * NaN stands for no precipitation data, and NaN never triggers dimming.
     */
    private float myPrecipitationChance;
    private Image myImage;
    private Image myPrecipitationCloud;
    /**
     * Indexed by the weather constants, including PRECIPITATION_CLOUD and THUNDERSTORM_CLOUD, so
     * it must be at least as long as the highest index used.
     */
    private Texture[] myTextures;
    /**
     * Each constant takes the next value in declaration order: CLEAR=0, FAIR=1, … THUNDERSTORM=15,
     * UNSUPPORTED=16, PRECIPITATION_CLOUD=22, THUNDERSTORM_CLOUD=23, BOUNDS=25, which leaves INDEX
     * at 26. Reordering the declarations renumbers both the texture lookups and the names.
     */
    private static int INDEX = 0;
    public static final int CLEAR = INDEX++;
    public static final int FAIR = INDEX++;
    public static final int PARTLY_CLOUDY = INDEX++;
    public static final int MOSTLY_CLOUDY = INDEX++;
    public static final int CLEAR_NIGHT = INDEX++;
    public static final int FAIR_NIGHT = INDEX++;
    public static final int PARTLY_CLOUDY_NIGHT = INDEX++;
    public static final int MOSTLY_CLOUDY_NIGHT = INDEX++;
    public static final int OVERCAST = INDEX++;
    public static final int LIGHT_RAIN = INDEX++;
    public static final int RAIN = INDEX++;
    public static final int HEAVY_RAIN = INDEX++;
    public static final int LIGHT_SNOW = INDEX++;
    public static final int SNOW = INDEX++;
    public static final int HEAVY_SNOW = INDEX++;
    public static final int THUNDERSTORM = INDEX++;
    public static final int UNSUPPORTED = INDEX++;
    public static final int DUST = INDEX++;
    public static final int FOG = INDEX++;
    public static final int HAZE = INDEX++;
    public static final int SMOKE = INDEX++;
    public static final int THICK_MIST = INDEX++;
    public static final int PRECIPITATION_CLOUD = INDEX++;
    public static final int THUNDERSTORM_CLOUD = INDEX++;
    public static final int LOCK = INDEX++;
    public static final int BOUNDS = INDEX++;
    private static String[] ourNames;

    public WeatherIcon(Texture[] textures) {
        this.frameIndex = -1;
        this.myPrecipitationChance = Float.NaN;
        this.myImage = null;
        this.myPrecipitationCloud = null;
        this.myTextures = textures;
    }

    /**
     * select runs before setPrecipitationChance so the cloud overlay exists before its alpha is
     * set.
     */
    public void selectWeather(MomentWeather w, boolean day) {
        int weatherIndex = AppHost.getInstance().getWeatherIconPicker().pickForDayTime(w, day);
        select(weatherIndex);
        float precipitationChance = w.sky.precipitation.have() ? w.sky.precipitation.probability :Float.NaN;
        setPrecipitationChance(precipitationChance);
    }

    private void select(int frameIndex) {
        // UNSUPPORTED and -1 hide the control. The index is still stored, so a later visible index
        // never matches and is never skipped.
        boolean isVisible = (frameIndex != UNSUPPORTED && frameIndex != -1);
        this.setVisible(isVisible);
        if (!isVisible) {
            this.frameIndex = frameIndex;
            return;
        }
        // Visibility has already been set above, so an unchanged index only needs to skip the
        // texture work.
        if (this.frameIndex == frameIndex) {
            return;
        }
        this.frameIndex = frameIndex;
        Texture texture = this.myTextures[frameIndex];
        // The main image is created on the first visible selection and reused afterwards.
        if (myImage == null) {
            myImage = new Image(texture);
            this.myImage.filtering = 1;
            this.addChild(this.myImage);
        } else {
            this.myImage.setTexture(texture);
        }
        // Restores full opacity. For precipitation frames, updateRainAlpha below may lower it
        // again.
        myImage.setAlpha(1);
        if (!isPrecipitation(frameIndex) && frameIndex != THUNDERSTORM) {
            if (this.myPrecipitationCloud != null) {
                myPrecipitationCloud.setVisible(false);
            }
        } else {
            // The overlay is created once and then retextured per frame. For example, THUNDERSTORM
            // (15) uses THUNDERSTORM_CLOUD (23), and HEAVY_RAIN (11) uses PRECIPITATION_CLOUD
            // (22).
            if (this.myPrecipitationCloud == null) {
                Texture texture2 = this.myTextures[PRECIPITATION_CLOUD];
                this.myPrecipitationCloud = new Image(texture2);
                this.myPrecipitationCloud.filtering = 1;
                addChild(myPrecipitationCloud);
            }
            int cloudIndex = frameIndex == THUNDERSTORM ? THUNDERSTORM_CLOUD : PRECIPITATION_CLOUD;
            this.myPrecipitationCloud.setTexture(this.myTextures[cloudIndex]);
            this.myPrecipitationCloud.setVisible(true);
            updateRainAlpha();
        }
        // The control's size follows the main image only, not the overlay.
        this.setSize(myImage.getWidth(), myImage.getHeight());
    }

    public void setPrecipitationChance(float value) {
        // NaN never equals itself, so setting NaN always falls through and recomputes the alpha.
        if (myPrecipitationChance==value) return;
        myPrecipitationChance = value;
        updateRainAlpha();
    }

    public float getPrecipitationChance() {
        return myPrecipitationChance;
    }

    // Low precipitation chance makes the icon semi-transparent
    private void updateRainAlpha() {
        float alpha = 1;
        // Examples: 0.25 gives 0.6, 0.3 gives 1, and NaN gives 1. This applies to the main image
        // whatever frame is currently shown.
        if (!Float.isNaN(myPrecipitationChance) && myPrecipitationChance<=0.25) alpha = 0.6f;
        if(myImage != null) myImage.setAlpha(alpha);
        if (myPrecipitationCloud != null) {
            myPrecipitationCloud.setAlpha(alpha);
        }
    }
    /**
     * Copies only the frame index; the other icon's precipitation chance is not carried over.
     */
    public void copyFrom(WeatherIcon other) {
        int index = other.frameIndex;
        select(index);
    }

    /**
     * Rain ranks 5, snow 4, and every other index 0.
     */
    public static int getImportanceIndex(int weatherIndex) {
        if (isRain(weatherIndex)) return 5;
        if (isSnow(weatherIndex)) return 4;
        return 0;
    }

    /**
     * Light=0, normal=1, heavy=2 for both rain and snow; any non-precipitation index gives -1.
     */
    public static int getIntensityIndex(int index) {
        if (index == LIGHT_RAIN || index == LIGHT_SNOW) return 0;
        if (index == RAIN || index == SNOW) return 1;
        if (index == HEAVY_RAIN || index == HEAVY_SNOW) return 2;
        return -1;
    }

    public static boolean isRain(int weatherIndex) {
        return weatherIndex == RAIN || weatherIndex == LIGHT_RAIN || weatherIndex == HEAVY_RAIN;
    }

    public static boolean isSnow(int weatherIndex) {
        return weatherIndex == SNOW || weatherIndex == LIGHT_SNOW || weatherIndex == HEAVY_SNOW;
    }

    public static boolean isPrecipitation(int weatherIndex) {
        return isRain(weatherIndex) || isSnow(weatherIndex);
    }

    /**
     * The index goes straight into the array, so -1 or any value of 26 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getName(int weatherIndex) {
        return ourNames[weatherIndex];
    }

    public static String[] getNames() {
        // Returns the shared array itself, so writes by a caller change the names every icon sees.
        return ourNames;
    }

    static {
        // This block runs after all the constant initialisers above it, so INDEX is already 26
        // here.
        String[] names = new String[INDEX];
        names[CLEAR] = "clear";
        names[FAIR] = "fair";
        names[PARTLY_CLOUDY] = "partlyCloudy";
        names[MOSTLY_CLOUDY] = "mostlyCloudy";
        names[CLEAR_NIGHT] = "clear_night";
        names[FAIR_NIGHT] = "fair_night";
        names[PARTLY_CLOUDY_NIGHT] = "partlyCloudy_night";
        names[MOSTLY_CLOUDY_NIGHT] = "mostlyCloudy_night";
        names[OVERCAST] = "cloudy";
        names[LIGHT_RAIN] = "lightRain";
        names[RAIN] = "rain";
        names[HEAVY_RAIN] = "heavyRain";
        names[LIGHT_SNOW] = "lightSnow";
        names[SNOW] = "snow";
        names[HEAVY_SNOW] = "heavySnow";
        names[THUNDERSTORM] = "thunderstorm";
        names[UNSUPPORTED] = "unsupported";
        names[DUST] = "dust";
        names[FOG] = "fog";
        names[HAZE] = "haze";
        names[SMOKE] = "smoke";
        names[THICK_MIST] = "thickMist";
        names[PRECIPITATION_CLOUD] = "precipitationCloud";
        names[THUNDERSTORM_CLOUD] = "thunderCloud";
        names[LOCK] = "lock";
        names[BOUNDS] ="bounds";
        ourNames = names;
    }
}
