/*
 * Builds rope and beam geometry as textured quads in a no-cull entity cutout layer. render walks
 * one post's render ranges of the loop, cuts each range into segments (long ones on straight
 * ranges, short ones on curves), samples the loop at both ends of each segment and passes each
 * segment to tube. tube builds a square frame around the segment's axis and emits four sides
 * through face and vertex. beam reuses tube for a single straight span. bounds samples the same
 * ranges to grow a box around the rope.
 */
package com.obnolor.cablecars.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.line.CableLoop;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the haul rope as a four-sided textured tube; the V coordinate is offset by the travel,
 * so the texture moves along with the cable.
 */
public final class RopeRenderer {

    public static final ResourceLocation TEXTURE = CableCars.asResource("textures/entity/haul_rope.png");
    public static final ResourceLocation BEAM_TEXTURE = CableCars.asResource("textures/entity/post_beam.png");

    /**
     * Half of the cross-section: the rope is 2/16 of a block across, and the beam 3/16.
     */
    private static final float HALF_WIDTH = 1f / 16f;
    private static final float BEAM_HALF_WIDTH = 1.5f / 16f;
    /**
     * Target lengths of loop parameter per segment. Example: a straight range spanning 9 gives
     * ceil(4.5) = 5 segments, and a curve range spanning 1 gives ceil(2.86) = 3.
     */
    private static final double STRAIGHT_STEP = 2;
    private static final double CURVE_STEP = .35;

    public static void render(Level level, BlockPos userPos, CableLoop loop, int postIndex, double travel,
                              PoseStack poseStack, MultiBufferSource buffers) {
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // Loop points are made relative to this block corner, so the pose stack must already sit
        // at userPos's lower corner.
        Vec3 origin = Vec3.atLowerCornerOf(userPos);
        PoseStack.Pose pose = poseStack.last();

        for (CableLoop.RenderRange range : loop.renderRanges(postIndex)) {
            double step = range.straight() ? STRAIGHT_STEP : CURVE_STEP;
            // At least one segment is always drawn, even when a range is empty or runs backwards.
            int segments = Math.max(1, (int) Math.ceil((range.to() - range.from()) / step));

            for (int i = 0; i < segments; i++) {
                // Both ends are interpolated from the range bounds rather than stepped, so the
                // last segment ends exactly at range.to() and neighbouring segments share their
                // end points.
                double tA = range.from() + (range.to() - range.from()) * i / segments;
                double tB = range.from() + (range.to() - range.from()) * (i + 1) / segments;
                Vec3 a = loop.pointAt(tA);
                Vec3 b = loop.pointAt(tB);
                // Each segment is lit by the block at its midpoint.
                int light = LevelRenderer.getLightColor(level, BlockPos.containing(a.add(b).scale(.5)));
                // V is the loop parameter minus travel. When travel grows by 1, the V at a fixed
                // point drops by 1, so the texture slides along the rope in step with travel.
                tube(vc, pose, a.subtract(origin), b.subtract(origin),
                        HALF_WIDTH, (float) (tA - travel), (float) (tB - travel), light);
            }
        }
    }

    /** A straight beam tube between two points, textured along its length. */
    public static void beam(MultiBufferSource buffers, PoseStack poseStack, Vec3 from, Vec3 to, int light) {
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(BEAM_TEXTURE));
        // V runs from 0 to the beam's length, so the texture keeps one V unit per block however
        // long the beam is.
        tube(vc, poseStack.last(), from, to, BEAM_HALF_WIDTH, 0, (float) from.distanceTo(to), light);
    }

    /** Grows the given box to enclose the rope, sampling each range's ends and midpoint. */
    public static AABB bounds(CableLoop loop, int postIndex, AABB postBox) {
        AABB box = postBox;
        for (CableLoop.RenderRange range : loop.renderRanges(postIndex)) {
            for (double t : new double[]{range.from(), (range.from() + range.to()) / 2, range.to()}) {
                Vec3 point = loop.pointAt(t);
                // Each sample is padded by one block on every side before it is merged into the
                // box.
                box = box.minmax(new AABB(point, point).inflate(1));
            }
        }
        return box;
    }

    /** A four-sided tube along {@code a→b}, its sides built from a frame around the axis. */
    private static void tube(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b,
                             float half, float v0, float v1, int light) {
        Vec3 axis = b.subtract(a).normalize();
        // The side axis is horizontal and at right angles to the rope. For a vertical rope the
        // cross product vanishes, so the x axis is used instead.
        Vec3 side = axis.cross(new Vec3(0, 1, 0));
        side = side.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : side.normalize();
        // Up is at right angles to both the axis and the side, giving a square frame for the four
        // faces.
        Vec3 up = side.cross(axis).normalize();
        Vec3 s = side.scale(half);
        Vec3 u = up.scale(half);

        // The first two faces are pushed out along plus and minus up and spread along the side
        // axis. The last two are pushed along plus and minus side and spread along up. Each face
        // gets its outward direction as its normal for lighting.
        face(vc, pose, a, b, u, s, up, v0, v1, light);
        face(vc, pose, a, b, u.reverse(), s.reverse(), up.reverse(), v0, v1, light);
        face(vc, pose, a, b, s, u.reverse(), side, v0, v1, light);
        face(vc, pose, a, b, s.reverse(), u, side.reverse(), v0, v1, light);
    }

    /** One side of the tube; U spans its width, V runs from v0 to v1 along its length. */
    private static void face(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b,
                             Vec3 out, Vec3 across, Vec3 normal, float v0, float v1, int light) {
        // The corners go around the quad: near-left, near-right, far-right, far-left. U goes 0 to
        // 1 across the width, and V goes v0 at a to v1 at b.
        vertex(vc, pose, a.add(out).subtract(across), 0, v0, normal, light);
        vertex(vc, pose, a.add(out).add(across), 1, v0, normal, light);
        vertex(vc, pose, b.add(out).add(across), 1, v1, normal, light);
        vertex(vc, pose, b.add(out).subtract(across), 0, v1, normal, light);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float v,
                               Vec3 normal, int light) {
        // Untinted, fully opaque and with no overlay, so only the texture and the light change the
        // look.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private RopeRenderer() {}
}
