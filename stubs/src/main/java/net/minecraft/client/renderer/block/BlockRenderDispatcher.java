// Stand-in for Minecraft: finds a block state's model and hands model draws to the model renderer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /** A block's model, named by the block's id (every state of a block shares it here). */
    public BakedModel getBlockModel(BlockState state) {
        return new ModelManager.Baked(new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), ""));
    }

    /** Draws the state's model at the current pose in the cutout layer. */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        modelRenderer.renderModel(poseStack.last(), buffers.getBuffer(RenderType.cutout()), state, getBlockModel(state),
                1, 1, 1, packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
    }
}
