// Stand-in for Minecraft: the vanilla blocks the mod and its tests use, registered under minecraft: when this class loads.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(stone()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(wood()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(wood()));
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock(stone()));

    /**
     * Unlike Minecraft, this stub's Properties does not keep requiresCorrectToolForDrops, so no
     * tool requirement is recorded for these blocks.
     */
    private static Properties stone() {
        return Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F);
    }

    private static Properties wood() {
        return Properties.of().strength(2.0F, 3.0F);
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    private Blocks() {
    }
}
