// Stand-in for Minecraft: a readable world: blocks and light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    int getBrightness(LightLayer layer, BlockPos pos);
}
