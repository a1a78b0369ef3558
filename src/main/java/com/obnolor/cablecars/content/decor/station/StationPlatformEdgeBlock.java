/*
 * The edge of a station platform, the block a gondola door looks for. Placing or removing one
 * wakes the doors that could see it, so they slide open or shut.
 */
package com.obnolor.cablecars.content.decor.station;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.exterior.GondolaDoorBlock;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A full platform block whose FACING (the way the player looked) marks the edge side. The wrench
 * turns it.
 */
public class StationPlatformEdgeBlock extends HorizontalDirectionalBlock implements IWrenchable {

    public static final MapCodec<StationPlatformEdgeBlock> CODEC = simpleCodec(StationPlatformEdgeBlock::new);

    public StationPlatformEdgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A turn in place changes nothing for the doors.
        if (!state.is(oldState.getBlock())) {
            wakeDoors(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            wakeDoors(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * A door sees an edge one level below it and 1 to {@link GondolaDoorBlock#REACH} blocks in
     * front, so every door position one level up and that far away on any side is checked; a
     * door that has come to rest only moves again when woken.
     */
    private static void wakeDoors(Level level, BlockPos pos) {
        BlockPos row = pos.above();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (int depth = 1; depth <= GondolaDoorBlock.REACH; depth++) {
                GondolaDoorBlock.checkPlatform(level, row.relative(side, depth));
            }
        }
    }
}
