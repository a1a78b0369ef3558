// Stand-in for Create: draws a contraption entity's blocks at their local positions under the entity's own transforms.
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class ContraptionEntityRenderer<C extends AbstractContraptionEntity> extends EntityRenderer<C> {
    public ContraptionEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Each block of the contraption is one model draw, placed by the entity's local transforms. */
    @Override
    public void render(C entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Contraption contraption = entity.getContraption();
        if (contraption != null) {
            poseStack.pushPose();
            entity.applyLocalTransforms(poseStack, partialTicks);
            for (StructureBlockInfo info : contraption.getBlocks().values()) {
                poseStack.pushPose();
                poseStack.translate(info.pos().getX(), info.pos().getY(), info.pos().getZ());
                // Unlike Create, which draws contraptions from prebuilt buffers with per-block
                // light and adds block entities and actors, this stub draws only each block's
                // model, lit by the entity's packedLight.
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(info.state(), poseStack, buffers, packedLight, OverlayTexture.NO_OVERLAY);
                poseStack.popPose();
            }
            poseStack.popPose();
        }
        super.render(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }
}
