package yo.lib.yogl.stage.model;

import rs.lib.color.ColorUtil;

/**
 * The light of the stage from the sun elevation: full day above 10 degrees, night below -12.
 */
public class LightModel {
	/**
	 * The initial values are the full-day colours, the same that update gives at ratio 1.
	 */
	private int myAmbientLightColor = 0xffffff;
	private int myOvercastSheetLightColor = 0xe6e6e6;

	public int getAmbientLightColor() {
		return myAmbientLightColor;
	}

	/**
	 * The light of the cloud sheet on an overcast sky.
	 */
	public int getOvercastSheetLightColor() {
		return myOvercastSheetLightColor;
	}

	/**
	 * Returns true when the light changed.
	 */
	public boolean update(float sunElevation) {
		float ratio = dayRatio(sunElevation);
		int ambient = ColorUtil.interpolate(0x2c3347, 0xffffff, ratio);
		int sheet = ColorUtil.interpolate(0x303338, 0xe6e6e6, ratio);
		// Compared before assigning, so false means the colours did not move.
		boolean changed = ambient != myAmbientLightColor || sheet != myOvercastSheetLightColor;
		myAmbientLightColor = ambient;
		myOvercastSheetLightColor = sheet;
		return changed;
	}

	/**
	 * 0 at night, 1 by day, linear in between.
	 */
	public static float dayRatio(float sunElevation) {
		// Example: elevation -1 gives (-1 + 12) / 22 = 0.5. At -12 and below it is 0, at 10 and
		// above it is 1.
		return Math.max(0, Math.min(1, (sunElevation + 12) / 22));
	}
}
