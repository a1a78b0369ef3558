// Stand-in for Minecraft: how much of a face a block must cover to hold something up.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public enum SupportType {
    /**
     * Minecraft also has a RIGID type; this stub has only FULL and CENTER.
     */
    FULL, CENTER;

    private static final VoxelShape CENTER_SUPPORT = Block.box(7, 0, 7, 9, 10, 9);

    public boolean isSupporting(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape shape = state.getBlockSupportShape(level, pos);
        return switch (this) {
            case FULL -> Block.isFaceFull(shape, face);
            case CENTER -> !Shapes.joinIsNotEmpty(shape.getFaceShape(face), CENTER_SUPPORT, BooleanOp.ONLY_SECOND);
        };
    }
}
