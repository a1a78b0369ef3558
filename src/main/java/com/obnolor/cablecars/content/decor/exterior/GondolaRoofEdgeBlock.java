/*
 * The trim tile along the edge of a gondola roof. A row of tiles facing the same way rounds off
 * its end into a corner, so a ring of tiles round the roof slab closes at every corner.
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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A roof edge tile, half a block high, sloping down towards {@link #FACING}.
 *
 * <p>{@link #SHAPE} is {@link StairsShape#OUTER_LEFT} at the end of a row: a tile facing the same
 * way stands on the clockwise side and none on the counter-clockwise side, which is then open and
 * slopes down as well. Every other tile is {@link StairsShape#STRAIGHT}. A mirror image turns
 * OUTER_LEFT into {@link StairsShape#OUTER_RIGHT}, the corner open on the clockwise side.
 */
public class GondolaRoofEdgeBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<GondolaRoofEdgeBlock> CODEC = simpleCodec(GondolaRoofEdgeBlock::new);

    public static final EnumProperty<StairsShape> SHAPE = EnumProperty.create("shape", StairsShape.class,
            StairsShape.STRAIGHT, StairsShape.OUTER_LEFT, StairsShape.OUTER_RIGHT);

    /**
     * Drawn facing NORTH: a low lip over the whole tile, raised to half height away from the open
     * sides. The top stays at half height, level with a bottom roof slab.
     */
    private static final Map<StairsShape, Map<Direction, VoxelShape>> SHAPES = Map.of(
            StairsShape.STRAIGHT, ExteriorShapes.horizontal(Shapes.or(box(0, 0, 0, 16, 4, 16), box(0, 4, 4, 16, 8, 16))),
            // open to the west, the counter-clockwise side of north
            StairsShape.OUTER_LEFT, ExteriorShapes.horizontal(Shapes.or(box(0, 0, 0, 16, 4, 16), box(4, 4, 4, 16, 8, 16))),
            // open to the east, the clockwise side
            StairsShape.OUTER_RIGHT, ExteriorShapes.horizontal(Shapes.or(box(0, 0, 0, 16, 4, 16), box(0, 4, 4, 12, 8, 16))));

    public GondolaRoofEdgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHAPE, StairsShape.STRAIGHT));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAPE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The tile faces the player, so it slopes down towards them.
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        return state.setValue(SHAPE, shapeAt(state, context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
        LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side neighbours decide the corner.
        return direction.getAxis().isHorizontal() ? state.setValue(SHAPE, shapeAt(state, level, pos)) : state;
    }

    private StairsShape shapeAt(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        boolean clockwise = sameFacing(level.getBlockState(pos.relative(facing.getClockWise())), facing);
        boolean counter = sameFacing(level.getBlockState(pos.relative(facing.getCounterClockWise())), facing);
        return clockwise && !counter ? StairsShape.OUTER_LEFT : StairsShape.STRAIGHT;
    }

    private boolean sameFacing(BlockState neighbor, Direction facing) {
        return neighbor.is(this) && neighbor.getValue(FACING) == facing;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The facing turns as for any directional block; a mirror image also swaps the corner's
        // hand. Rotation keeps the shape, so the superclass's rotate is enough.
        BlockState mirrored = super.mirror(state, mirror);
        if (mirror == Mirror.NONE) {
            return mirrored;
        }
        StairsShape shape = state.getValue(SHAPE);
        return mirrored.setValue(SHAPE, shape == StairsShape.OUTER_LEFT ? StairsShape.OUTER_RIGHT
                : shape == StairsShape.OUTER_RIGHT ? StairsShape.OUTER_LEFT : shape);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(SHAPE)).get(state.getValue(FACING));
    }
}
