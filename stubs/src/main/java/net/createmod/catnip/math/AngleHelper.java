// Stand-in for Catnip: angle differences and interpolation the short way round.
package net.createmod.catnip.math;

public final class AngleHelper {
    /** The signed difference from {@code current} to {@code target} in degrees, in [-180, 180). */
    public static double getShortestAngleDiff(double current, double target) {
        double diff = (target - current) % 360;
        return ((diff + 540) % 360) - 180;
    }

    /** Interpolates from {@code current} towards {@code target} by {@code pct}, crossing the seam the short way. */
    public static float angleLerp(double pct, double current, double target) {
        return (float) (current + getShortestAngleDiff(current, target) * pct);
    }

    private AngleHelper() {}
}
