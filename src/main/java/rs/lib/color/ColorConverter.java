/*
 * Converts packed 0xRRGGBB colours to HSL through an HslColor and back, each component scaled to
 * 0..1. Bits above the low 24 are dropped on input, and no alpha is returned.
 */
package rs.lib.color;

/**
 * RGB (0xRRGGBB) to and from HSL.
 */
public class ColorConverter {
	public static void rgbToHsl(int rgb, HslColor out) {
		float r = ((rgb >> 16) & 0xff) / 255f;
		float g = ((rgb >> 8) & 0xff) / 255f;
		float b = (rgb & 0xff) / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float l = (max + min) / 2;
		float h = 0;
		float s = 0;
		float d = max - min;
		if (d != 0) {
			s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
			// Pure red gives h 0; when g is below b, adding 6 keeps h non-negative before the
			// division by 6.
			if (max == r) h = (g - b) / d + (g < b ? 6 : 0);
			else if (max == g) h = (b - r) / d + 2;
			else h = (r - g) / d + 4;
			h /= 6;
		}
		out.setHue(h);
		out.setSaturation(s);
		out.setLightness(l);
	}

	public static int hslToRgb(HslColor hsl) {
		float h = hsl.getHue();
		float s = hsl.getSaturation();
		float l = hsl.getLightness();
		float r, g, b;
		// Zero saturation is grey: all three channels equal the lightness.
		if (s == 0) {
			r = g = b = l;
		} else {
			float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
			float p = 2 * l - q;
			// The three channels sample the hue a third apart; hueToRgb wraps t back into 0..1.
			r = hueToRgb(p, q, h + 1f / 3);
			g = hueToRgb(p, q, h);
			b = hueToRgb(p, q, h - 1f / 3);
		}
		// Each channel is rounded to 0..255 and packed into 24 bits.
		return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
	}

	private static float hueToRgb(float p, float q, float t) {
		if (t < 0) t += 1;
		if (t > 1) t -= 1;
		if (t < 1f / 6) return p + (q - p) * 6 * t;
		if (t < 1f / 2) return q;
		if (t < 2f / 3) return p + (q - p) * (2f / 3 - t) * 6;
		return p;
	}
}
