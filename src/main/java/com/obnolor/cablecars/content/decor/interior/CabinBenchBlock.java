/*
 * The cabin bench: a Create seat with a backrest. One player sits on it at a time, and it stays a
 * seat while the gondola carries it.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.exterior.ExteriorShapes;
import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Transit decor: a bench seat. Sitting down, the refusal of a second sitter and riding along on a
 * contraption all come from Create's {@link SeatBlock} (the block is also in {@code create:seats}).
 * FACING is the way a sitter looks, towards the player who placed it; the backrest stands on the
 * opposite side.
 */
public class CabinBenchBlock extends SeatBlock {

    public static final MapCodec<CabinBenchBlock> CODEC = simpleCodec(CabinBenchBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Drawn facing NORTH: the seat, and the backrest along the z=16 side. */
    private static final Map<Direction, VoxelShape> SHAPES = ExteriorShapes.horizontal(Shapes.or(
        Block.box(0, 0, 0, 16, 8, 16), // seat
        Block.box(0, 8, 13, 16, 16, 16))); // backrest

    public CabinBenchBlock(BlockBehaviour.Properties properties) {
        // The red of the bench's map colour; the seat colour plays no other part.
        super(properties, DyeColor.RED);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return super.getStateForPlacement(context).setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    // Public, as Create's seat declares its shape methods.
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
