/*
 * Renders a bullwheel as a hub, eight spokes and eight rim segments, all turned about the vertical
 * axis through the block centre, and then the rope through `RopeRenderer`. The turn angle is the
 * rope's travel divided by the wheel's rope radius, so the rim keeps pace with the rope. `Rotor`
 * holds the three model locations and the pixel sizes of one `WheelSize`. `ROTORS` is read both
 * here and by `CableCarsClient`, which registers its models.
 */
package com.obnolor.cablecars.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.content.wheel.WheelSize;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CableWheelRenderer implements BlockEntityRenderer<CableWheelBlockEntity> {
    /**
     * Hub, spoke and rim models of one wheel size, with its dimensions in pixels;
     * the spoke length is what is left between the hub and the rim.
     */
    public record Rotor(ModelResourceLocation hub, ModelResourceLocation spoke,
                        ModelResourceLocation rim, int apothem, int hubHalf, int spokeLength) {
        /**
         * Spoke length is the apothem minus rim thickness minus half the hub, e.g. the small wheel
         * gives 24 - 3 - 4 = 17 px.
         */
        static Rotor of(String name, int apothem, int hubHalf, int rimThickness) {
            return new Rotor(model(name + "_hub"), model(name + "_spoke"), model(name + "_rim"),
                apothem, hubHalf, apothem - rimThickness - hubHalf);
        }
        private static ModelResourceLocation model(String path) {
            return ModelResourceLocation.standalone(CableCars.asResource("block/" + path));
        }
        /**
         * All three parts, so the client can register every model a rotor needs.
         */
        public List<ModelResourceLocation> models() {
            return List.of(hub, spoke, rim);
        }
    }

    /**
     * Every `WheelSize` that gets rendered needs an entry, because `render` uses the looked-up
     * rotor without checking it.
     */
    public static final Map<WheelSize, Rotor> ROTORS = new EnumMap<>(Map.of(
        WheelSize.SMALL, Rotor.of("cable_wheel", 24, 4, 3),
        WheelSize.LARGE, Rotor.of("large_cable_wheel", 40, 6, 4),
        WheelSize.HUGE, Rotor.of("huge_cable_wheel", 56, 8, 4)));

    public CableWheelRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(CableWheelBlockEntity be, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        WheelSize size = be.getSize();
        Rotor rotor = ROTORS.get(size);
        // Rope travel so far: render time times rope speed, the same product `CablePostRenderer`
        // uses, so wheel and post ropes move together.
        double distance = AnimationTickHolder.getRenderTime(be.getLevel()) * be.getRopeSpeed();
        double circumference = 2 * Math.PI * size.ropeRadius();
        // Arc length over radius gives radians; taking the distance modulo one circumference first
        // keeps it within one turn, e.g. radius 1.5 (circumference ≈ 9.42) and distance 10 give
        // 0.58 / 1.5 ≈ 0.39 rad.
        float angle = (float) ((distance % circumference) / size.ropeRadius());

        poseStack.pushPose();
        // Moves the pivot to the block centre in x and z so the wheel spins about its own axis.
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotation(angle));
        part(rotor.hub(), 0, 0, be, poseStack, buffers, light, overlay);
        for (int i = 0; i < 8; i++) {
            // one spoke and one rim segment every 45 degrees round the hub
            part(rotor.spoke(), i * 45f, (rotor.hubHalf() + rotor.spokeLength() / 2f) / 16f,
                be, poseStack, buffers, light, overlay);
            // Rim segments sit at the apothem, e.g. 24 / 16 = 1.5 blocks out for the small wheel.
            part(rotor.rim(), i * 45f, rotor.apothem() / 16f, be, poseStack, buffers, light, overlay);
        }
        poseStack.popPose();

        CableLoop loop = be.getLoop();
        if (loop != null)
            RopeRenderer.render(be.getLevel(), be.getBlockPos(), loop, be.nodeIndex(),
                distance % 1.0, poseStack, buffers);
    }

    /**
     * Draws one model turned `degrees` about the pivot and pushed `distance` blocks out from it,
     * lit with the block's light.
     */
    private static void part(ModelResourceLocation location, float degrees, float distance,
                             CableWheelBlockEntity be, PoseStack poseStack, MultiBufferSource buffers,
                             int light, int overlay) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(location);
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(degrees));
        // The -0.5 in x and z centres the unit model on the pivot, and the extra -distance moves
        // it outward along the rotated -Z.
        poseStack.translate(-0.5, 0, -0.5 - distance);
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(poseStack.last(),
            buffers.getBuffer(RenderType.cutout()), be.getBlockState(), model,
            1, 1, 1, light, overlay, ModelData.EMPTY, RenderType.cutout());
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(CableWheelBlockEntity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 512;
    }

    @Override
    public AABB getRenderBoundingBox(CableWheelBlockEntity be) {
        // Grows the block box by the wheel's half width plus one, so the whole wheel stays in
        // view.
        AABB box = new AABB(be.getBlockPos()).inflate(be.getSize().halfWidth + 1);
        CableLoop loop = be.getLoop();
        // When the wheel is on a loop, `RopeRenderer` widens the box further to cover the rope
        // segments drawn from this node.
        return loop == null ? box : RopeRenderer.bounds(loop, be.nodeIndex(), box);
    }
}
