/*
 * The plate on a gondola's side that shows its number, 0 to 9. Using it with an empty hand counts
 * up, sneaking counts down.
 */
package com.obnolor.cablecars.content.decor.exterior;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A number plate against a wall, showing {@link #NUMBER}; it faces the clicked face and starts
 * at 1.
 */
public class GondolaNumberPlateBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<GondolaNumberPlateBlock> CODEC = simpleCodec(GondolaNumberPlateBlock::new);

    public static final IntegerProperty NUMBER = IntegerProperty.create("number", 0, 9);

    /** Drawn facing NORTH: a one-pixel plate against the wall on the z=16 side. */
    private static final Map<Direction, VoxelShape> SHAPES = ExteriorShapes.horizontal(box(3, 4, 15, 13, 12, 16));

    public GondolaNumberPlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(NUMBER, 1));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, NUMBER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // On a wall the plate faces out of it; on a floor or ceiling it faces the player.
        Direction face = context.getClickedFace();
        return defaultBlockState().setValue(FACING,
                face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            // Up by one, or down by one when sneaking (nine up, modulo ten): 9 wraps to 0 and 0 to 9.
            int number = (state.getValue(NUMBER) + (player.isShiftKeyDown() ? 9 : 1)) % 10;
            level.setBlock(pos, state.setValue(NUMBER, number), Block.UPDATE_ALL);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }
}
