/*
 * A station name sign, a thin plate against the wall it was placed on.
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
 * A one-pixel sign plate. FACING is the clicked face, so the plate lies against the wall behind
 * it.
 */
public class StationSignBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<StationSignBlock> CODEC = simpleCodec(StationSignBlock::new);

    /** Drawn facing NORTH, against the wall on the z=16 side. */
    private static final Map<Direction, VoxelShape> SHAPES = ExteriorShapes.horizontal(box(0, 3, 15, 16, 13, 16));

    public StationSignBlock(BlockBehaviour.Properties properties) {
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
        // Out of the clicked wall; placed on a floor or ceiling it faces the player instead.
        Direction face = context.getClickedFace();
        return defaultBlockState().setValue(FACING,
                face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }
}
