package rs.lib.color;

public class ColorUtil {
	/** Lights a colour with a light colour: each channel is multiplied (0xffffff leaves it unchanged). */
	public static int blend(int color, int light) {
		// Integer division truncates. For example, channel 0x80 with light 0x80 gives 64.
		int r = ((color >> 16) & 0xff) * ((light >> 16) & 0xff) / 255;
		int g = ((color >> 8) & 0xff) * ((light >> 8) & 0xff) / 255;
		int b = (color & 0xff) * (light & 0xff) / 255;
		return (r << 16) | (g << 8) | b;
	}

	/** Channel-wise linear mix: ratio 0 gives from, 1 gives to. */
	public static int interpolate(int from, int to, float ratio) {
		int r = mix((from >> 16) & 0xff, (to >> 16) & 0xff, ratio);
		int g = mix((from >> 8) & 0xff, (to >> 8) & 0xff, ratio);
		int b = mix(from & 0xff, to & 0xff, ratio);
		// Alpha bits are dropped from the result.
		return (r << 16) | (g << 8) | b;
	}

	private static int mix(int a, int b, float ratio) {
		return Math.round(a + (b - a) * ratio);
	}
}
