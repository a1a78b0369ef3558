// Stand-in for Minecraft: small maths helpers (clamping, interpolation, angle wrapping).
package net.minecraft.util;

/**
 * Holds only a few of Minecraft's Mth helpers.
 */
public final class Mth {
    private Mth() {
    }

    public static int floor(double a) {
        return (int) Math.floor(a);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float delta, float from, float to) {
        return from + delta * (to - from);
    }

    public static double lerp(double delta, double from, double to) {
        return from + delta * (to - from);
    }

    /** The angle in [-180, 180). */
    public static float wrapDegrees(float a) {
        float w = a % 360;
        return w >= 180 ? w - 360 : w < -180 ? w + 360 : w;
    }

}
