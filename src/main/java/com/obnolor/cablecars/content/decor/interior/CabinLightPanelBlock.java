/*
 * A flat lighting panel for walls, floors and ceilings. On a ceiling it is raised half a block
 * when a half-block ceiling is directly above.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.HalfBlockSupport;
import com.obnolor.cablecars.content.decor.exterior.ExteriorShapes;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Transit decor: a light panel two pixels thick, lying against the side opposite {@link #FACING}
 * (the clicked face). Its light level comes from the block properties. It needs no support.
 */
public class CabinLightPanelBlock extends Block {

    public static final MapCodec<CabinLightPanelBlock> CODEC = simpleCodec(CabinLightPanelBlock::new);

    /** Any of the six directions; DOWN is a ceiling panel. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * True only for a ceiling panel with a half-block ceiling directly above; it then hangs half a
     * block higher, against that ceiling.
     */
    public static final BooleanProperty UP = BlockStateProperties.UP;

    private static final Map<Direction, VoxelShape> SHAPES = shapes();
    private static final VoxelShape RAISED = SHAPES.get(Direction.DOWN).move(0, 0.5, 0);

    public CabinLightPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(UP, false));
    }

    private static Map<Direction, VoxelShape> shapes() {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        // The wall panels are drawn for NORTH, against the z=16 side.
        shapes.putAll(ExteriorShapes.horizontal(Block.box(2, 2, 14, 14, 14, 16)));
        shapes.put(Direction.UP, Block.box(2, 0, 2, 14, 2, 14));
        shapes.put(Direction.DOWN, Block.box(2, 14, 2, 14, 16, 14));
        return shapes;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withUp(defaultBlockState().setValue(FACING, context.getClickedFace()),
            context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change above can add or remove a half-block ceiling.
        return direction == Direction.UP ? withUp(state, level, pos) : state;
    }

    private static BlockState withUp(BlockState state, BlockGetter level, BlockPos pos) {
        return state.setValue(UP, state.getValue(FACING) == Direction.DOWN && HalfBlockSupport.halfCeilingAbove(level, pos));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(UP) ? RAISED : SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
