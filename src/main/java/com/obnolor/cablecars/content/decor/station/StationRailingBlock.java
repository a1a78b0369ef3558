/*
 * A railing along one side of a station platform, too high to jump over.
 */
package com.obnolor.cablecars.content.decor.station;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.exterior.ExteriorShapes;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A railing two pixels thick on the {@code FACING} side of its block, the way the player looked.
 * Its collision is a block and a half high, like a fence.
 */
public class StationRailingBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<StationRailingBlock> CODEC = simpleCodec(StationRailingBlock::new);

    /** Drawn facing NORTH, along the z=0 side. */
    private static final Map<Direction, VoxelShape> OUTLINE = ExteriorShapes.horizontal(box(0, 0, 0, 16, 16, 2));
    private static final Map<Direction, VoxelShape> COLLISION = ExteriorShapes.horizontal(box(0, 0, 0, 16, 24, 2));

    public StationRailingBlock(BlockBehaviour.Properties properties) {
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
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION.get(state.getValue(FACING));
    }
}
