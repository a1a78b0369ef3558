/*
 * Reads the support shape of the block above and tests it in two steps: the shape must start at y
 * 0.5, and its bottom face must cover a thin centre column. A slab in the top half, for example,
 * starts at 0.5 and covers the full bottom face.
 */
package com.obnolor.cablecars.content.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Whether the block above offers a ceiling at half height: its support shape
 * starts exactly halfway up, and its underside covers the centre of this block.
 */
public final class HalfBlockSupport {
    /**
     * Only the 7-to-9 footprint on x and z matters, because it is compared against a flat face
     * shape.
     */
    private static final VoxelShape CENTRE = Block.box(7, 0, 7, 9, 10, 9);

    public static boolean halfCeilingAbove(BlockGetter level, BlockPos pos) {
        BlockPos above = pos.above();
        VoxelShape shape = level.getBlockState(above).getBlockSupportShape(level, above);
        // An empty shape fails, and the 1e-6 tolerance absorbs floating-point error in the shape's
        // lowest y.
        if (shape.isEmpty() || Math.abs(shape.min(Direction.Axis.Y) - 0.5) > 1e-6) return false;
        // The lowered underside must cover the whole centre column.
        VoxelShape underside = shape.move(0, -0.5, 0).getFaceShape(Direction.DOWN);
        // ONLY_SECOND keeps the parts of CENTRE outside the underside, so an empty result means
        // the underside covers it fully.
        return !Shapes.joinIsNotEmpty(underside, CENTRE, BooleanOp.ONLY_SECOND);
    }

    private HalfBlockSupport() {
    }
}
