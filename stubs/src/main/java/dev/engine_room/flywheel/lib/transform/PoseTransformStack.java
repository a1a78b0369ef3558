// Stand-in for Flywheel: chainable translate/turn steps applied to a pose stack.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

public class PoseTransformStack implements TransformStack {
    private final PoseStack stack;

    public PoseTransformStack(PoseStack stack) {
        this.stack = stack;
    }

    public PoseTransformStack translate(double x, double y, double z) {
        stack.translate(x, y, z);
        return this;
    }

    /** Moves the pivot to the middle of the unit block. */
    public PoseTransformStack center() {
        return translate(.5, .5, .5);
    }

    public PoseTransformStack uncenter() {
        return translate(-.5, -.5, -.5);
    }

    public PoseTransformStack rotateYDegrees(float degrees) {
        stack.mulPose(Axis.YP.rotationDegrees(degrees));
        return this;
    }

    /**
     * Shifts by a tiny amount (under 0.002 per axis) that depends only on {@code id}, so overlapping
     * faces of different objects do not flicker against each other.
     */
    public PoseTransformStack nudge(int id) {
        long h = (id + 1L) * 0x9E3779B97F4A7C15L;
        h ^= h >>> 29;
        return translate(bits(h), bits(h >>> 8), bits(h >>> 16));
    }

    private static double bits(long h) {
        return ((h & 7) + .5) / 8 * .004 - .002;
    }
}
