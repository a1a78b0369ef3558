// Stand-in for Minecraft: the packed light value (sky light << 20 | block light << 4) renderers pass with vertices.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    public static int getLightColor(LevelReader level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }
}
