package rs.lib.util;

public class MathUtil {
    // Maps v linearly from [inMin, inMax] to [outMin, outMax]; either range may run downwards.
    public static float map(float v, float inMin, float inMax, float outMin, float outMax) {
        // map(5, 0, 10, 100, 200) is 150; equal inMin and inMax divide by zero.
        return outMin + (v - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
