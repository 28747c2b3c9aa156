/*
 * Derives the text and background style for sky-drawn UI from the current clouds, sun elevation
 * and sky light, and pushes it into the Theme passed in. start subscribes to the stage model's
 * change event and recomputes at once. Each change runs updateSkyColors, which fills style maps
 * through fillStyle and, during a cloud transition, blends the current and next cloud styles.
 * Three fixed preset maps (bright, day, dark) seed each result through copyStyle, which copies
 * only the keys in styleKeys, so focusColor is handled separately. clearStyle is the map handed to
 * the Theme and is rewritten in place on each update.
 */
package yo.app.view;

import java.util.HashMap;

import rs.lib.RsConfig;
import rs.lib.color.ColorConverter;
import rs.lib.color.ColorUtil;
import rs.lib.color.HslColor;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.MathUtil;
import rs.lib.util.RsUtil;
import rs.lib.ui.controls.Theme;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherSky;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.sky.model.SkyModel;

public class SkyColorizer {
	/**
	 * Receives the finished style map and is invalidated after every update.
	 */
	private Theme skyRenderer;
	private static float previousSunRatio;
	private YoStageModel stageModel;
	/**
	 * Sun elevation at or above this value uses the day branch of fillStyle; below it the dark
	 * preset is used.
	 */
	private static float twilightAngle = -7;
	private HashMap<String, Object> blendStyle;
	private HashMap<String, Object> dayStyle;
	private HashMap<String, Object> clearStyle;
	private HashMap<String, Object> nextCloudsStyle;
	private HashMap<String, Object> brightStyle;
	private HashMap<String, Object> darkStyle;
	private EventListener skyChangeListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateSkyColors();
		}
		
	};
	
	/**
	 * The keys copyStyle transfers between presets and working maps; focusColor is not among them.
	 */
	private String[] styleKeys = new String[] {
		"alpha", 
		"color", 
		"backgroundAlpha", 
		"backgroundColor", 
		"denseBackgroundAlpha", 
		"minorColor", 
		"darkBackgroundAlpha",
		"darkBackgroundColor",
		"highlightColor"
	};
	
	/**
	 * Scratch HSL value reused by every fillStyle branch; each conversion overwrites it.
	 */
	HslColor workColor = new HslColor();
	
	public SkyColorizer(Theme skyRenderer, YoStageModel stageModel) {
		this.skyRenderer = skyRenderer;
		this.stageModel = stageModel;
		this.clearStyle = new HashMap<String, Object>();
		this.blendStyle = new HashMap<String, Object>();
		this.nextCloudsStyle = new HashMap<String, Object>();
		HashMap<String, Object> Properties = new HashMap<String, Object>();
		Properties.put("color", 0xffffff);
		Properties.put("alpha", 1f);
		Properties.put("minorColor", 0xffffff);
		// The background is more opaque when opaque backgrounds are on and not disabled.
		Properties.put("backgroundAlpha", RsConfig.opaqueBackground && !RsConfig.opaqueBackgroundDisabled ? 0.8f : 0.6f);
		Properties.put("backgroundColor", 0xacb0b5);
		// The dark background alpha starts equal to the normal background alpha in each preset.
		Properties.put("darkBackgroundAlpha", Properties.get("backgroundAlpha"));
		Properties.put("darkBackgroundColor", 0x8c9096);
		Properties.put("denseBackgroundAlpha", 0.9f);
		Properties.put("highlightColor", 0x67a130);
		this.brightStyle = Properties;
		 
		Properties = new HashMap<String, Object>();
		Properties.put("color", 0xffffff);
		Properties.put("alpha", 1f);
		Properties.put("minorColor", 0xffffff);
		Properties.put("backgroundAlpha", RsConfig.opaqueBackground && !RsConfig.opaqueBackgroundDisabled ? 0.9f : 0.65f);
		Properties.put("darkBackgroundAlpha", Properties.get("backgroundAlpha"));
		Properties.put("backgroundColor", 0x5e97c2);
		Properties.put("darkBackgroundColor", 0x6186a3);
		Properties.put("denseBackgroundAlpha", 0.9f);
		Properties.put("highlightColor", 0x67a130);
		this.dayStyle = Properties;
		
		Properties = new HashMap<String, Object>();
		Properties.put("color", 0xeeeeee);
		Properties.put("alpha", 0.6f);
		Properties.put("minorColor", 0xeeeeee);
		Properties.put("backgroundAlpha", (float)0.55);
		Properties.put("backgroundColor", 0x202020);
		Properties.put("darkBackgroundAlpha", Properties.get("backgroundAlpha"));
		Properties.put("darkBackgroundColor", 0);
		Properties.put("denseBackgroundAlpha", 0.9f);
		Properties.put("highlightColor", 0x67a130);
		this.darkStyle = Properties;
		
	}

    public void stop() {
    	stageModel.onChange.remove(skyChangeListener);
    }
    
    public void start() {
    	stageModel.onChange.add(skyChangeListener);
		updateSkyColors();
	}
    
    private void updateSkyColors() {
    	WeatherSky weatherSky  = stageModel.momentModel.weather.sky;
    	String clouds = weatherSky.clouds.getValue();
    	String nextClouds = weatherSky.cloudsNext.getValue();
    	float transitionPhase = weatherSky.getCloudsTransitionPhase();
    	// With no cloud transition under way, the current clouds fill the output map directly.
    	if (transitionPhase == 0) {
    		fillStyle(clearStyle, clouds);
    	} else {
    		fillStyle(blendStyle, clouds); 
        	fillStyle(nextCloudsStyle, nextClouds);
        	// blendStyle's keys seed the output so that keys blendStyles does not touch
        	// (denseBackgroundAlpha, highlightColor) come from the current clouds.
        	copyStyle(blendStyle, clearStyle);
        	// focusColor is copied by hand because copyStyle skips it.
        	clearStyle.put("focusColor", blendStyle.get("focusColor"));
        	this.blendStyles(blendStyle, nextCloudsStyle, clearStyle, transitionPhase);
    	}
		this.skyRenderer.setStyle(clearStyle);
		this.skyRenderer.invalidate();
	}
    
    /**
     * Fills the style from the cloud cover, the sun elevation and the current sky light.
     */
    private void fillStyle(HashMap<String, Object> style, String cloudCover) {
    	MomentModel momentModel =  stageModel.momentModel;
    	MomentWeather weather = stageModel.getWeather();
    	double sunAngle = momentModel.astro.sunMoonState.sunPosition.elevation;
		// Night focus colour is chosen once the sun is more than 1 below the horizon,
		// independently of the twilight threshold.
		int focusColor = sunAngle < -1 ? 0x1b3853 : 0x2b6794;
		style.put("focusColor", focusColor);
		int bgColor;
		int darkBgColor;
		
		// Overcast is decided by the sheet light alone: lightness above 0.75 counts as day,
		// regardless of sun elevation.
		if(RsUtil.equal(cloudCover, "overcast")) {
			int light = (int)stageModel.light.getOvercastSheetLightColor();
			ColorConverter.rgbToHsl(light, workColor);
			
			float ratio = workColor.getLightness();
			boolean isDay = ratio > 0.75;
			
			if (isDay) {
				ColorConverter.rgbToHsl(ColorUtil.blend(SkyModel.TOP_OVERCAST_COLOR, light), workColor);
				
				workColor.setSaturation(0.1f);
				// The background is darkened slightly and capped, e.g. a blended lightness of 0.8
				// gives 0.75, capped to 0.65, and the dark background 0.55.
				float lum = workColor.getLightness() - 0.05f;
				if (lum > 0.65f) {
					lum = 0.65f;
				}
				workColor.setLightness(lum);
				bgColor = ColorConverter.hslToRgb(workColor);
				
				lum -= 0.1f;
				if (lum < 0) lum = 0;
				workColor.setLightness(lum);
				darkBgColor = ColorConverter.hslToRgb(workColor);
				
				copyStyle(brightStyle, style);
				style.put("backgroundColor", bgColor);
				style.put("darkBackgroundColor", darkBgColor);
			}
			else {
				ColorConverter.rgbToHsl(ColorUtil.blend(SkyModel.BOTTOM_OVERCAST_COLOR, light), workColor);
				
				// At night the background is lightened instead, capped at 1, and the dark variant
				// is 0.15 lower but never under 0.1.
				float lum = workColor.getLightness() + 0.05f;
				workColor.setLightness(Math.min(lum, 1));
				bgColor = ColorConverter.hslToRgb(workColor);
				
				lum = Math.max(lum - 0.15f, 0.1f);
				workColor.setLightness(lum);
				darkBgColor = ColorConverter.hslToRgb(workColor);
				
				copyStyle(darkStyle, style);
				style.put("backgroundColor", bgColor);
				style.put("darkBackgroundColor", darkBgColor);
				// Text alpha falls from 1 at sheet lightness 0.75 towards the dark preset's alpha
				// as the lightness drops to 0.3.
				style.put("alpha", MathUtil.map(ratio, 0.75f, 0.3f, 1f, (float)darkStyle.get("alpha")));
			}
			
			return;
		}
		
		boolean isDay = sunAngle >= twilightAngle;
		
		if (isDay) {
			copyStyle(dayStyle, style);
			
			int light = (int)stageModel.getSkyModel().findGradientColorForRatio(127);
			ColorConverter.rgbToHsl(light, workColor);
			
			// Clear skies get a lighter background (0.45) and partly cloudy a heavier one (0.8);
			// other covers keep the day preset's value.
			float backgroundAlpha = (float)dayStyle.get("backgroundAlpha");
			if(RsUtil.equal(cloudCover, "clear")) {
				backgroundAlpha = 0.45f;
			}
			else if (RsUtil.equal(cloudCover, "partlyCloudy")) {
				backgroundAlpha = 0.8f;
			}
			
			float sunRactor = 7;
			float partlyCloudyAlphaRactor = 0.8f;
			float scMin = 600;
			float scMax = 1500;
			float brightnessMin = 0.65f;
			float maxBrightness = RsConfig.opaqueBackground && !RsConfig.opaqueBackgroundDisabled ? 0.7f : 0.8f;
			// Lower visibility gives a lower lightness ceiling for the backgrounds, mapped from
			// the 600 to 1500 distance range onto 0.65 up to the maximum brightness.
			float darkBrightness = MathUtil.map((float)weather.visibility.resolveDistance(), scMin, scMax, brightnessMin, maxBrightness);
			
			// Low sun fades the style towards the night alpha
			if (sunAngle < sunRactor) {
				// E.g. sun at 0: ratio = (0 - 7) / (-7 - 7) = 0.5, alpha = 1 - 0.4 * 0.5 = 0.8,
				// and a clear-sky background alpha 0.45 becomes 0.45 * (1 - 0.5 * 0.8) = 0.27.
				float ratio = (float)((sunAngle - sunRactor) / (twilightAngle - sunRactor));
				style.put("alpha", 1 - (1 - (float)darkStyle.get("alpha")) * ratio);
				backgroundAlpha = backgroundAlpha * (1 - ratio * partlyCloudyAlphaRactor);
			}
			style.put("backgroundAlpha", backgroundAlpha);
			
			// Mostly cloudy desaturates and darkens the sky colour; other covers only cap
			// saturation at 0.4.
			if (RsUtil.equal(cloudCover, "mostlyCloudy")) {
				workColor.setSaturation(0.25f);
				float lum = workColor.getLightness() - 0.05f;
				// Lightness may exceed the visibility ceiling by at most 0.1, e.g. lightness 0.9
				// with a ceiling of 0.7 becomes 0.8, and the dark background becomes 0.7.
				if (lum - 0.1f > darkBrightness) {
					lum = darkBrightness + 0.1f;
				}
				workColor.setLightness(lum);
				bgColor = ColorConverter.hslToRgb(workColor);
				
				lum -= 0.1f;
				if (lum < 0) lum = 0;
				workColor.setLightness(lum);
				darkBgColor = ColorConverter.hslToRgb(workColor);
				
				style.put("backgroundColor", bgColor);
				style.put("darkBackgroundColor", darkBgColor);
			}
			else {
				float lum = workColor.getSaturation();
				if (lum > 0.4f) {
					workColor.setSaturation(0.4f);
				}
				lum = workColor.getLightness();
				if (lum - 0.1f > darkBrightness) {
					lum = darkBrightness + 0.1f;
				}
				workColor.setLightness(lum);
				bgColor = ColorConverter.hslToRgb(workColor);
				
				lum -= 0.1f;
				workColor.setLightness(lum);
				darkBgColor = ColorConverter.hslToRgb(workColor);
				
				style.put("backgroundColor", bgColor);
				style.put("darkBackgroundColor", darkBgColor);
			}
			
			return;
		}
		
		float ratio = 1;
		if (sunAngle > twilightAngle) {
			ratio = (float)((sunAngle - previousSunRatio)/(twilightAngle - previousSunRatio));
		}
		
		copyStyle(darkStyle, style);
		
		// The night background comes from the gradient colour at ratio 0, lifted by 0.15
		// lightness; the dark variant keeps the original lightness.
		int light = (int)stageModel.getSkyModel().findGradientColorForRatio(0);
		ColorConverter.rgbToHsl(light, workColor);
		float lum = workColor.getLightness() + 0.15f;
		workColor.setLightness(lum);
		bgColor = ColorConverter.hslToRgb(workColor);
		
		workColor.setLightness((float)(lum - 0.15));
		darkBgColor = ColorConverter.hslToRgb(workColor);
		
		if (sunAngle > twilightAngle) {
			int brightTopColor = 0x4c525a;
			int darkTopColor = 0x3d4044;
			bgColor = ColorUtil.interpolate(brightTopColor, bgColor, ratio);
			darkBgColor = ColorUtil.interpolate(darkTopColor, darkBgColor, ratio);
		}
		style.put("backgroundColor", bgColor);
		style.put("darkBackgroundColor", darkBgColor);
    }
    
    /**
     * Alphas and background colours are interpolated by the phase, while text colours switch over
     * at the halfway point: a phase of 0.4 keeps the first style's colour.
     */
    private void blendStyles(HashMap<String, Object> firstStyle, HashMap<String, Object> secondStyle,  HashMap<String, Object> resultStyle, float ratio){
    	resultStyle.put("backgroundColor", ColorUtil.interpolate((int)firstStyle.get("backgroundColor"), (int)secondStyle.get("backgroundColor"), ratio));
    	resultStyle.put("darkBackgroundColor", ColorUtil.interpolate((int)firstStyle.get("darkBackgroundColor"), (int)secondStyle.get("darkBackgroundColor"), ratio));
    	resultStyle.put("backgroundAlpha", MathUtil.map(ratio, 0f, 1f, (float)firstStyle.get("backgroundAlpha"), (float)secondStyle.get("backgroundAlpha")));
    	resultStyle.put("darkBackgroundAlpha", MathUtil.map(ratio, 0f, 1f, (float)firstStyle.get("darkBackgroundAlpha"), (float)secondStyle.get("darkBackgroundAlpha")));
    	resultStyle.put("alpha", MathUtil.map(ratio, 0f, 1f, (float)firstStyle.get("alpha"), (float)secondStyle.get("alpha")));
    	resultStyle.put("color", (ratio < 0.5) ? firstStyle.get("color") : secondStyle.get("color"));
    	resultStyle.put("minorColor", (ratio < 0.5) ? firstStyle.get("minorColor") : secondStyle.get("minorColor"));
    }
    
    /**
     * Only the keys in styleKeys are copied; any other keys already in the target are left as they
     * were.
     */
    private void copyStyle(HashMap<String, Object> source, HashMap<String, Object> target) {
    	String key;
    	int n = styleKeys.length;
    	for (int i = 0; i < n; i++) {
    		key = styleKeys[i];
    		target.put(key, source.get(key));
    	}
    }
}
