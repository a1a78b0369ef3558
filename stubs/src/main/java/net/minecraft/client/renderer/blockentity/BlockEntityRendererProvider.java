// Stand-in for Minecraft: makes a block entity renderer from the client's render context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers may use while being made; nothing here needs more than its presence. */
    class Context {
    }
}
