/*
 * A station roof panel, half a block thick. Placed like a slab; the top half leaves room below it
 * for lamps and light panels to hang from it.
 */
package com.obnolor.cablecars.content.decor.station;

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
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A roof panel in the {@link #HALF} of its block, its ribs running along {@link #AXIS}, the way
 * the player looked. It keeps the sky light from the blocks below it.
 */
public class StationRoofBlock extends Block {

    public static final MapCodec<StationRoofBlock> CODEC = simpleCodec(StationRoofBlock::new);

    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    /** Only X and Z. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    private static final VoxelShape BOTTOM = box(0, 0, 0, 16, 8, 16);
    /** Its support shape, the same, starts at 0.5: the half ceiling that fittings hang from. */
    private static final VoxelShape TOP = box(0, 8, 0, 16, 16, 16);

    public StationRoofBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HALF, Half.BOTTOM).setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The slab rule: under a ceiling, or on the upper half of a wall, it takes the top half.
        Direction face = context.getClickedFace();
        double height = context.getClickLocation().y - context.getClickedPos().getY();
        boolean top = face == Direction.DOWN || face != Direction.UP && height > 0.5;
        return defaultBlockState()
                .setValue(HALF, top ? Half.TOP : Half.BOTTOM)
                .setValue(AXIS, context.getHorizontalDirection().getAxis());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(HALF) == Half.TOP ? TOP : BOTTOM;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // A roof: the sky does not shine straight through it.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A quarter turn swaps X and Z; a half turn keeps the axis.
        boolean quarter = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        return quarter ? state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X) : state;
    }
}
