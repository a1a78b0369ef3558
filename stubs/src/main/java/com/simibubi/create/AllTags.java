// Stand-in for Create: Create's block tags, read from data/create/tags/block/*.json like any tag.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class AllTags {
    /**
     * Only three of Create's many block tags, under the same create: ids.
     */
    public enum AllBlockTags {
        SEATS, MOVABLE_EMPTY_COLLIDER, BRITTLE;

        public final TagKey<Block> tag = TagKey.create(Registries.BLOCK,
                ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase(java.util.Locale.ROOT)));

        public boolean matches(BlockState state) {
            return state.is(tag);
        }
    }
}
