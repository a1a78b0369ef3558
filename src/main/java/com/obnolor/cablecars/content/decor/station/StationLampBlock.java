/*
 * A station lamp that hangs from a ceiling or stands on a floor, like a lantern. It also hangs
 * from a half-block ceiling, such as a top roof panel, reaching up into the space below it.
 */
package com.obnolor.cablecars.content.decor.station;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.HalfBlockSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lamp, {@link #HANGING} when placed looking up. A hanging lamp needs a ceiling above, full or
 * half ({@link #UP} then marks the half ceiling); a standing lamp needs a floor. Without its
 * support it breaks. Its light level comes from the block properties.
 */
public class StationLampBlock extends Block {

    public static final MapCodec<StationLampBlock> CODEC = simpleCodec(StationLampBlock::new);

    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;
    /** True for a lamp hanging from a half-block ceiling; it then hangs half a block higher. */
    public static final BooleanProperty UP = BlockStateProperties.UP;

    private static final VoxelShape STANDING_SHAPE = Shapes.or(box(5, 0, 5, 11, 8, 11), box(6, 8, 6, 10, 10, 10));
    /** The lamp with its rod up to the ceiling. */
    private static final VoxelShape HANGING_SHAPE = Shapes.or(box(5, 2, 5, 11, 10, 11), box(7, 10, 7, 9, 16, 9));
    private static final VoxelShape RAISED_SHAPE = HANGING_SHAPE.move(0, 0.5, 0);

    public StationLampBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HANGING, false).setValue(UP, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING, UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The way the player looks comes first; the other way is tried when that has no support.
        boolean up = context.getNearestLookingVerticalDirection() == Direction.UP;
        for (boolean hanging : new boolean[] {up, !up}) {
            BlockState state = withUp(defaultBlockState().setValue(HANGING, hanging), context.getLevel(), context.getClickedPos());
            if (state.canSurvive(context.getLevel(), context.getClickedPos())) {
                return state;
            }
        }
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (!state.getValue(HANGING)) {
            return Block.canSupportCenter(level, pos.below(), Direction.UP);
        }
        return Block.canSupportCenter(level, pos.above(), Direction.DOWN) || HalfBlockSupport.halfCeilingAbove(level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the support side matters: above for a hanging lamp, below for a standing one.
        if (direction != (state.getValue(HANGING) ? Direction.UP : Direction.DOWN)) {
            return state;
        }
        return state.canSurvive(level, pos) ? withUp(state, level, pos) : Blocks.AIR.defaultBlockState();
    }

    private static BlockState withUp(BlockState state, BlockGetter level, BlockPos pos) {
        return state.setValue(UP, state.getValue(HANGING) && HalfBlockSupport.halfCeilingAbove(level, pos));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!state.getValue(HANGING)) {
            return STANDING_SHAPE;
        }
        return state.getValue(UP) ? RAISED_SHAPE : HANGING_SHAPE;
    }
}
