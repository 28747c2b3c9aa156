package yo.lib.yogl.stage.sky.model;

import rs.lib.color.ColorUtil;

import yo.lib.yogl.stage.model.LightModel;

/**
 * The sky gradient of the stage from the sun elevation, from the top (ratio 0) to the horizon (255).
 */
public class SkyModel {
	public static final int TOP_OVERCAST_COLOR = 0x8a9098;
	public static final int BOTTOM_OVERCAST_COLOR = 0xb8bcc2;
	private int myTopColor;
	private int myBottomColor;
	private float myScreenTopY;

	public SkyModel() {
		// Elevation 90 gives ratio 1, so the sky starts with full-day colours.
		update(90);
	}

	public void update(float sunElevation) {
		float ratio = LightModel.dayRatio(sunElevation);
		myTopColor = ColorUtil.interpolate(0x050b18, 0x2f75c0, ratio);
		myBottomColor = ColorUtil.interpolate(0x17243b, 0xa9d3f2, ratio);
	}

	public int findGradientColorForRatio(int ratio) {
		// ratio 0 gives the top colour and 255 the bottom one. Example: 128 is about halfway
		// (0.502).
		return ColorUtil.interpolate(myTopColor, myBottomColor, ratio / 255f);
	}

	/**
	 * The screen y where the sky starts, below the HUD top bars.
	 */
	public void setScreenTopY(float y) {
		myScreenTopY = y;
	}

	public float getScreenTopY() {
		return myScreenTopY;
	}
}
