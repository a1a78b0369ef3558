/*
 * Draws the haul rope where it passes a cable post, then an arm and a sheave for each strand the
 * post carries. The rope part goes through `RopeRenderer`, using the fractional part of render
 * time times rope speed to keep the rope moving. For each anchor parameter from
 * `loop.postAnchors(node)`, a flat arm runs from the post centre to the rope and a sheave model
 * sits on the rope, turned to its heading. The render box is widened to cover the rope, and the
 * post draws off screen up to 512 blocks away.
 */
package com.obnolor.cablecars.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Renders the haul rope passing a cable post, with a sheave and arm for each strand. */
public class CablePostRenderer implements BlockEntityRenderer<CablePostBlockEntity> {
    /**
     * Fetched from the model manager each frame; `CableCarsClient` registers it as an additional
     * model so it gets baked.
     */
    public static final ModelResourceLocation SHEAVES =
        ModelResourceLocation.standalone(CableCars.asResource("block/cable_post_sheaves"));
    /** Arm height as a fraction of block size. */
    private static final double ARM_HEIGHT = 3.0 / 32.0;

    public CablePostRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(CablePostBlockEntity be, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        CableLoop loop = be.getLoop();
        int node = be.nodeIndex();
        // Nothing is drawn until the post belongs to a loop and has a valid node index.
        if (loop == null || node < 0) return;
        BlockPos pos = be.getBlockPos();
        // Distance the rope has moved; only the part within one block is passed on, e.g. 37.4
        // becomes 0.4.
        double distance = AnimationTickHolder.getRenderTime(be.getLevel()) * be.getRopeSpeed();
        RopeRenderer.render(be.getLevel(), pos, loop, node, distance % 1.0, poseStack, buffers);

        // Loop parameters at which a strand passes this post; null means the rope is drawn but no
        // arms or sheaves.
        double[] anchors = loop.postAnchors(node);
        if (anchors == null) return;
        Vec3 origin = Vec3.atLowerCornerOf(pos);
        // Arm root sits at the block's middle, 3/32 of a block (about 0.094) above its floor.
        Vec3 centre = new Vec3(0.5, ARM_HEIGHT, 0.5);
        BakedModel sheaves = Minecraft.getInstance().getModelManager().getModel(SHEAVES);
        for (double t : anchors) {
            // arm from the post centre to the rope, then a sheave turned along the rope's heading
            Vec3 rope = loop.pointAt(t).subtract(origin);
            Vec3 heading = loop.headingAt(t);
            // The sheave is lit by the light where it hangs on the rope, while the arm uses the
            // post's own light.
            int ropeLight = LevelRenderer.getLightColor(be.getLevel(), BlockPos.containing(loop.pointAt(t)));
            // The far end keeps the rope's x and z but stays at `ARM_HEIGHT`, so the arm stays
            // level whatever height the rope is at.
            RopeRenderer.beam(buffers, poseStack, centre, new Vec3(rope.x, ARM_HEIGHT, rope.z), light);
            poseStack.pushPose();
            poseStack.translate(rope.x, rope.y, rope.z);
            // Yaw from the heading's x and z; e.g. heading (1, 0, 0) gives atan2(1, 0) = π/2.
            poseStack.mulPose(Axis.YP.rotation((float) Math.atan2(heading.x, heading.z)));
            // Centres the unit-block model on the rope point so it turns about its own middle.
            poseStack.translate(-0.5, -0.5, -0.5);
            Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(poseStack.last(),
                buffers.getBuffer(RenderType.cutout()), be.getBlockState(), sheaves,
                1, 1, 1, ropeLight, overlay, ModelData.EMPTY, RenderType.cutout());
            poseStack.popPose();
        }
    }

    @Override
    public boolean shouldRenderOffScreen(CablePostBlockEntity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 512;
    }

    @Override
    public AABB getRenderBoundingBox(CablePostBlockEntity be) {
        // Starts from the post block grown by one block on every side.
        AABB box = new AABB(be.getBlockPos()).inflate(1);
        CableLoop loop = be.getLoop();
        int node = be.nodeIndex();
        // Without a loop only the post box is used; otherwise the box is grown further by the loop
        // radius plus one before `RopeRenderer` adds the rope.
        return loop == null || node < 0 ? box : RopeRenderer.bounds(loop, node, box.inflate(loop.radius() + 1));
    }
}
