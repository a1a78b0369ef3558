// Stand-in for Minecraft: holds the record of one block in a captured structure.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StructureTemplate {
    /** A block of a structure: where it is, its state, and its block entity's data if any. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
        @Override
        public String toString() {
            return String.format("<StructureBlockInfo | %s | %s | %s>", pos, state, nbt);
        }
    }
}
