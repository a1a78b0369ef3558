/*
 * A thin mat on the cabin floor, laid along the way the player looks.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Transit decor: a floor mat one pixel thick, its pattern running along a horizontal axis.
 */
public class CabinFloorMatBlock extends Block {

    public static final MapCodec<CabinFloorMatBlock> CODEC = simpleCodec(CabinFloorMatBlock::new);

    /** Only X and Z. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /**
     * One pixel high over the whole footprint; it is the only shape, whichever way the mat runs.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public CabinFloorMatBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // X is only the starting value: placement always sets the axis from the player.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // AXIS is the only property, so the mat has just two states, X and Z.
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The axis of the way the player looks: looking north or south gives Z, looking east or
        // west gives X. The mat's pattern then runs away from the player.
        return defaultBlockState().setValue(AXIS, context.getHorizontalDirection().getAxis());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The turn is handed to InteriorBlocks.rotateAxis together with this block's AXIS
        // property; the shape needs no turning, being the same on both axes.
        return InteriorBlocks.rotateAxis(state, AXIS, rotation);
    }
}
