/*
 * The arm between a gondola's roof and its cable grip. Stood upright on a roof that stops at half
 * height, it reaches down to meet the roof.
 */
package com.obnolor.cablecars.content.decor.exterior;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A square arm along {@link #AXIS}. {@link #DOWN} is true when the arm stands upright on a bottom
 * slab (such as the gondola roof) or on a roof edge tile, both half a block high: the arm then
 * reaches half a block down to their top.
 */
public class GondolaHangerArmBlock extends Block {
    public static final MapCodec<GondolaHangerArmBlock> CODEC = simpleCodec(GondolaHangerArmBlock::new);

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;

    private static final Map<Direction.Axis, VoxelShape> SHAPES = Map.of(
            Direction.Axis.X, box(0, 6, 6, 16, 10, 10),
            Direction.Axis.Y, box(6, 0, 6, 10, 16, 10),
            Direction.Axis.Z, box(6, 6, 0, 10, 10, 16));
    /** The upright arm carried on half a block into the block below, down to a half-high roof. */
    private static final VoxelShape REACHING_DOWN = box(6, -8, 6, 10, 16, 10);

    public GondolaHangerArmBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y).setValue(DOWN, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The arm runs out of the clicked face, like a log.
        Direction.Axis axis = context.getClickedFace().getAxis();
        BlockState below = context.getLevel().getBlockState(context.getClickedPos().below());
        return defaultBlockState().setValue(AXIS, axis).setValue(DOWN, reachesDown(axis, below));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
        LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.DOWN) {
            return state.setValue(DOWN, reachesDown(state.getValue(AXIS), neighbor));
        }
        return state;
    }

    /** Only an upright arm reaches down, and only onto a roof half a block high. */
    private static boolean reachesDown(Direction.Axis axis, BlockState below) {
        if (axis != Direction.Axis.Y) {
            return false;
        }
        return below.getBlock() instanceof GondolaRoofEdgeBlock
                || below.getBlock() instanceof SlabBlock && below.getValue(SlabBlock.TYPE) == SlabType.BOTTOM;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(DOWN) ? REACHING_DOWN : SHAPES.get(state.getValue(AXIS));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A quarter turn swaps a lying arm between X and Z; an upright arm and a half turn keep the
        // axis.
        Direction.Axis axis = state.getValue(AXIS);
        boolean quarter = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        if (!quarter || axis == Direction.Axis.Y) {
            return state;
        }
        return state.setValue(AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }
}
