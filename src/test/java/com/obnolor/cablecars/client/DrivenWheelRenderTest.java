/*
 * Renders a driven bullwheel twice, one tick apart, and compares the two frames: the hub pose must
 * change, the rope vertices must keep their positions, and only their texture V may shift. The
 * scene method drivenWheel builds and links the wheels with a creative motor under one of them,
 * then schedules both draw calls. draw writes the hub pose, rope vertices, rope speed, render
 * bounds and origin into static fields. The JUnit method reads those fields only after
 * GameTestServer.run returns null. Frame 0 is drawn before frame 1 because the sequence runs its
 * steps in order.
 */
package com.obnolor.cablecars.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import standin.GameTestServer;
import standin.Loader;

/** A driven bullwheel drawn one tick apart: its rotor turns, the rope's texture slides by the rope's travel, and the rope stays within the render bounds. */
class DrivenWheelRenderTest {
    /**
     * The wheels share height and z and stand 24 blocks apart in x, so the link gives a level span
     * between them.
     */
    static final BlockPos WHEEL_A = new BlockPos(4, 6, 4), WHEEL_B = new BlockPos(28, 6, 4);

    /** Per frame: the hub's pose and the rope's vertices. */
    private static final Matrix4f[] HUB = new Matrix4f[2];
    @SuppressWarnings("unchecked")
    private static final List<BufferBuilder.Vertex>[] ROPE = new List[2];
    /**
     * Overwritten by each draw, so after the run it holds the rope speed read at frame 1, which
     * the test uses as the V distance for one tick.
     */
    private static double travelled;
    private static AABB bounds;
    private static BlockPos origin;

    @Test
    void drivenWheelTurnsAndItsRopeTextureMoves() throws Exception {
        Loader.startClient();
        Method scene = DrivenWheelRenderTest.class.getDeclaredMethod("drivenWheel", GameTestHelper.class);
        scene.setAccessible(true);
        // A null result means the scene succeeded within 100 ticks, so every static field has been
        // filled by both frames.
        assertNull(GameTestServer.run(scene, 100));

        assertTrue(travelled > 0, "the rope isn't moving");
        assertNotEquals(HUB[0], HUB[1], "the rotor didn't turn");
        assertEquals(ROPE[0].size(), ROPE[1].size());
        for (int i = 0; i < ROPE[0].size(); i++) {
            BufferBuilder.Vertex before = ROPE[0].get(i), after = ROPE[1].get(i);
            assertEquals(new Vec3(before.x, before.y, before.z), new Vec3(after.x, after.y, after.z));
            // The texture runs against the travel: V drops by the distance the rope moved (within one block).
            double shift = after.v - before.v + travelled;
            // Only the fractional part is checked because V may also wrap by whole units: with
            // travel 0.3, a V change of -0.3 gives shift 0 and a change of 0.7 gives shift 1, and
            // both pass.
            assertEquals(0, shift - Math.round(shift), 1e-3, "vertex " + i + " slid by " + (after.v - before.v));
            // Vertices are relative to the fresh pose at the wheel's block, so that block's corner
            // is added to compare them with the level-space bounds.
            Vec3 world = Vec3.atLowerCornerOf(origin).add(before.x, before.y, before.z);
            assertTrue(bounds.contains(world), world + " lies outside the render bounds " + bounds);
        }
    }

    static void drivenWheel(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        // The motor sits directly under wheel A facing up, so only wheel A is driven.
        helper.setBlock(WHEEL_A.below(), AllBlocks.CREATIVE_MOTOR.getDefaultState().setValue(CreativeMotorBlock.FACING, Direction.UP));
        // Five ticks pass before the wheels are linked with 0 as the last argument, then ten more
        // before frame 0, and frame 1 follows one tick later.
        helper.startSequence()
                .thenExecuteAfter(5, () -> CableWheelBlockEntity.link(helper.getLevel(),
                        helper.getBlockEntity(WHEEL_A), helper.getBlockEntity(WHEEL_B), 0))
                .thenExecuteAfter(10, () -> draw(helper, 0))
                .thenExecuteAfter(1, () -> draw(helper, 1))
                .thenSucceed();
    }

    /** Draws wheel A at the origin of a fresh pose; keeps the hub's pose (the first model drawn) and the rope. */
    private static void draw(GameTestHelper helper, int frame) {
        CableWheelBlockEntity wheel = helper.getBlockEntity(WHEEL_A);
        BlockEntityRenderer<CableWheelBlockEntity> renderer = BlockEntityRenderers.create(CCRegistries.CABLE_WHEEL.get());
        var draws = Minecraft.getInstance().getBlockRenderer().getModelRenderer().draws();
        // Cleared so the first entry is this wheel's hub rather than a model left from an earlier
        // draw.
        draws.clear();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Partial tick 0, full-bright light and no overlay are used in both frames, so the frames
        // differ only by the tick between them.
        renderer.render(wheel, 0, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        HUB[frame] = new Matrix4f(draws.getFirst().pose());
        // Only the buffer of the rope texture's render type is kept, and List.copyOf fixes its
        // vertices as they stand at this frame.
        ROPE[frame] = List.copyOf(buffers.buffers().get(RenderType.entityCutoutNoCull(RopeRenderer.TEXTURE)).vertices());
        travelled = wheel.getRopeSpeed();
        // The bounds come from the renderer for this wheel, so the rope must lie within the box
        // the renderer itself reports.
        bounds = renderer.getRenderBoundingBox(wheel);
        origin = wheel.getBlockPos();
    }
}
