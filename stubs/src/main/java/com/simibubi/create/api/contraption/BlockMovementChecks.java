// Stand-in for Create: which blocks a contraption takes along and which it may not move.
package com.simibubi.create.api.contraption;

import com.simibubi.create.AllTags.AllBlockTags;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockMovementChecks {
    /**
     * Whether the block is worth moving: brittle blocks and blocks tagged {@code create:movable_empty_collider}
     * always, otherwise blocks that are not replaceable and have collision.
     */
    public static boolean isMovementNecessary(BlockState state, Level world, BlockPos pos) {
        if (isBrittle(state) || AllBlockTags.MOVABLE_EMPTY_COLLIDER.matches(state))
            return true;
        if (state.isAir() || state.canBeReplaced())
            return false;
        return !state.getCollisionShape(world, pos).isEmpty();
    }

    /** Unbreakable blocks stay where they are. */
    public static boolean isMovementAllowed(BlockState state, Level world, BlockPos pos) {
        return state.getDestroySpeed(world, pos) >= 0;
    }

    /** Blocks that hang on others (tag {@code create:brittle}): lifted first and put back last. */
    public static boolean isBrittle(BlockState state) {
        return AllBlockTags.BRITTLE.matches(state);
    }

    private BlockMovementChecks() {}
}
