// Stand-in for Minecraft: draws baked models; here it keeps each model draw (pose, state, model, light, layer).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class ModelBlockRenderer {
    /** One model draw: a copy of the pose matrix, the state and model, tint, packed light and overlay, the layer and the buffer drawn into. */
    public record Draw(Matrix4f pose, @Nullable BlockState state, BakedModel model, float red, float green, float blue,
                       int light, int overlay, @Nullable RenderType renderType, VertexConsumer consumer) {}

    private final List<Draw> draws = new ArrayList<>();

    /** The draws so far, oldest first; clear it to start a new frame. */
    public List<Draw> draws() {
        return draws;
    }

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay,
                            ModelData modelData, @Nullable RenderType renderType) {
        draws.add(new Draw(new Matrix4f(pose.pose()), state, model, red, green, blue, packedLight, packedOverlay, renderType, consumer));
    }
}
