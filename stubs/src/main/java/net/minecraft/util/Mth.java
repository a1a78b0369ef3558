// Stand-in for Minecraft: small maths helpers (clamping, interpolation, angle wrapping).
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2;
    public static final float TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180;
    public static final float RAD_TO_DEG = 180 / PI;
    public static final float EPSILON = 1.0E-5F;

    private Mth() {
    }

    public static float sin(float a) {
        return (float) Math.sin(a);
    }

    public static float cos(float a) {
        return (float) Math.cos(a);
    }

    public static float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    public static int floor(float a) {
        return (int) Math.floor(a);
    }

    public static int floor(double a) {
        return (int) Math.floor(a);
    }

    public static int ceil(float a) {
        return (int) Math.ceil(a);
    }

    public static int ceil(double a) {
        return (int) Math.ceil(a);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static long clamp(long v, long min, long max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float delta, float from, float to) {
        return from + delta * (to - from);
    }

    public static double lerp(double delta, double from, double to) {
        return from + delta * (to - from);
    }

    public static int wrapDegrees(int a) {
        int w = a % 360;
        return w >= 180 ? w - 360 : w < -180 ? w + 360 : w;
    }

    /** The angle in [-180, 180). */
    public static float wrapDegrees(float a) {
        float w = a % 360;
        return w >= 180 ? w - 360 : w < -180 ? w + 360 : w;
    }

    public static double wrapDegrees(double a) {
        double w = a % 360;
        return w >= 180 ? w - 360 : w < -180 ? w + 360 : w;
    }

    public static int nextInt(RandomSource random, int min, int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

}
