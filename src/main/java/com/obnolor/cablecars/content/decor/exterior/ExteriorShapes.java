/*
 * Turns a block shape drawn for NORTH into the shapes for all four horizontal directions, so a
 * directional decor block draws its shape once.
 */
package com.obnolor.cablecars.content.decor.exterior;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shape helpers for the directional decor blocks.
 */
public final class ExteriorShapes {
    /**
     * The shape for each horizontal direction, turned about the block centre from the one drawn
     * for {@link Direction#NORTH}: EAST is a quarter turn clockwise seen from above, SOUTH a half
     * turn, WEST three quarters.
     */
    public static Map<Direction, VoxelShape> horizontal(VoxelShape north) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        Direction facing = Direction.NORTH;
        VoxelShape shape = north;
        for (int turn = 0; turn < 4; turn++) {
            shapes.put(facing, shape);
            facing = facing.getClockWise();
            shape = clockwise(shape);
        }
        return Collections.unmodifiableMap(shapes);
    }

    /** A quarter turn clockwise seen from above, about the block centre. */
    private static VoxelShape clockwise(VoxelShape shape) {
        VoxelShape turned = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            // The turn takes a point (x, z) to (1 - z, x): the north side becomes the east side.
            turned = Shapes.or(turned, Shapes.box(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX));
        }
        return turned;
    }

    private ExteriorShapes() {
    }
}
