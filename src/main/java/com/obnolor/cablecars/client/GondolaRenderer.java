/*
 * Draws a gondola in three steps: the contraption through the superclass, then a hanger rod and a
 * cable grip clamp placed at the entity's hang point. The hang point is turned with the cabin's
 * yaw into entity-relative space. The rod's top is that turned point lowered by CLAMP_DEPTH. The
 * clamp is drawn at the turned point and spun to the rope heading. Rod and clamp share one light
 * value, sampled at the block holding the grip's world position rather than at the entity origin.
 */
package com.obnolor.cablecars.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.registry.CCBlocks;
import com.simibubi.create.content.contraptions.render.ContraptionEntityRenderer;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the gondola contraption, then a hanger rod from the hanger top up towards the hang point
 * and the cable grip clamp model at the hang point, turned to follow the rope heading.
 */
public class GondolaRenderer extends ContraptionEntityRenderer<GondolaEntity> {

    /**
     * Looked up from the model manager on every render call rather than held as a baked model.
     */
    public static final ModelResourceLocation CLAMP =
            ModelResourceLocation.standalone(CableCars.asResource("block/cable_grip_clamp"));

    /** Distance from the hang point down to the top of the hanger rod. */
    private static final double CLAMP_DEPTH = 0.625;

    /**
     * Pivot for the yaw turn. A hang point at x 0.5 and z 0.5 stays where it is under any yaw, and
     * the turn never changes y, so gripOffset.y always equals hang.y.
     */
    private static final Vec3 ROTATION_CENTER = new Vec3(.5, .5, .5);

    public GondolaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(GondolaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // Runs first; the pose stack here is at the entity, which the entity-relative offsets
        // below rely on.
        super.render(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);

        // Example: with a hanger top of 2.0 and a hang y of 2.05, the gap is 0.05, below 0.0625,
        // so neither rod nor clamp is drawn.
        Vec3 hang = entity.getHangPoint();
        // Hang point too close to the hanger top: nothing to draw.
        if (hang.y - entity.getHangerTop() < 0.0625) return;

        // The hang point is in contraption space; turn it with the cabin's yaw about the block centre.
        Vec3 gripOffset = ROTATION_CENTER.add(VecHelper.rotate(hang.subtract(ROTATION_CENTER),
                entity.getViewYaw(partialTicks), Direction.Axis.Y));
        // The world position serves only to choose the block for light sampling; all drawing below
        // uses gripOffset.
        Vec3 grip = entity.getPosition(partialTicks).add(gripOffset);
        int gripLight = LevelRenderer.getLightColor(entity.level(), BlockPos.containing(grip));

        // The hanger rod, drawn only when its top lies above the hanger top.
        double rodTopY = gripOffset.y - CLAMP_DEPTH;
        double hangerTop = entity.getHangerTop();
        if (rodTopY > hangerTop) RopeRenderer.beam(buffers, poseStack,
                new Vec3(gripOffset.x, hangerTop, gripOffset.z), new Vec3(gripOffset.x, rodTopY, gripOffset.z), gripLight);

        BakedModel model = Minecraft.getInstance().getModelManager().getModel(CLAMP);
        poseStack.pushPose();
        // The order matters: move to the grip, turn about the vertical there, then shift back half
        // a block so the model's block centre sits on the grip and spins about it. The -90 takes a
        // quarter turn off the heading, so a heading of 90 leaves the model unturned.
        poseStack.translate(gripOffset.x, gripOffset.y, gripOffset.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(entity.getRopeHeading(partialTicks) - 90));
        poseStack.translate(-.5, -.5, -.5);

        // The clamp model is rendered in the cutout layer.
        Minecraft.getInstance().getBlockRenderer().getModelRenderer()
                .renderModel(poseStack.last(), buffers.getBuffer(RenderType.cutout()),
                        CCBlocks.CABLE_GRIP.get().defaultBlockState(), model,
                        1, 1, 1, gripLight, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.cutout());
        // Restores the pose the method was given, so the clamp transform does not leak to later
        // drawing.
        poseStack.popPose();
    }
}
