// Stand-in for Jade: a looked-at block.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    BlockState getBlockState();

    default BlockPos getPosition() {
        return getHitResult().getBlockPos();
    }

    default Block getBlock() {
        return getBlockState().getBlock();
    }
}
