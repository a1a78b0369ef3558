/*
 * Base of the fittings that hang on a wall (cabin interior, station sign): they face out of the
 * clicked wall and turn their shape with it.
 */
package com.obnolor.cablecars.content.decor.interior;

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
 * Transit decor mounted on a wall. Subclasses give the shape for {@link Direction#NORTH}, with
 * the wall on the z=16 side; FACING is the clicked face, so the shape is turned to match.
 */
public abstract class WallMountedDecorBlock extends HorizontalDirectionalBlock {

    private final Map<Direction, VoxelShape> shapes;

    protected WallMountedDecorBlock(BlockBehaviour.Properties properties, VoxelShape northShape) {
        super(properties);
        this.shapes = ExteriorShapes.horizontal(northShape);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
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
        return shapes.get(state.getValue(FACING));
    }
}
