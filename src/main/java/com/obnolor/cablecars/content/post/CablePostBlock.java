/*
 * The block of a Cable Post and of a Mid Station: both carry the rope on a CablePostBlockEntity,
 * which ticks on both sides. Removing the block runs the block entity's destroy(), which takes
 * the whole line down when the post is strung.
 */
package com.obnolor.cablecars.content.post;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/// A tower top or mid station that the haul rope runs over.
public class CablePostBlock extends Block implements EntityBlock {

    public CablePostBlock(final Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new CablePostBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                  final BlockEntityType<T> type) {
        return (tickLevel, tickPos, tickState, be) -> ((CablePostBlockEntity) be).tick();
    }

    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState newState,
                            final boolean movedByPiston) {
        // A post replaced by a mid station, or the reverse, also loses its block entity, so that
        // one takes the rope down as well.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CablePostBlockEntity post) {
            post.destroy();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
