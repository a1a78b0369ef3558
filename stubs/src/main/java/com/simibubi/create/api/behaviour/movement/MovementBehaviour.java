// Stand-in for Create: what a block does while it rides a contraption, registered per block.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public interface MovementBehaviour {
    SimpleRegistry<Block, MovementBehaviour> REGISTRY = SimpleRegistry.create();

    default boolean isActive(MovementContext context) {
        return true;
    }

    /** The contraption starts moving (assembled or loaded). */
    default void startMoving(MovementContext context) {}

    /** Every tick the contraption moves. */
    default void tick(MovementContext context) {}

    /** The block's position moved into another world block. */
    default void visitNewPosition(MovementContext context, BlockPos pos) {}

    /** Offset from the block's centre, in contraption space, of the point whose world position is tracked. */
    default Vec3 getActiveAreaOffset(MovementContext context) {
        return Vec3.ZERO;
    }

    /** The contraption stops (before it is disassembled). */
    default void stopMoving(MovementContext context) {}
}
