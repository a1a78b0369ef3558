/*
 * A ceiling-hung strap block whose state holds a horizontal AXIS and an UP flag. Placement takes
 * the axis from the player's facing and UP from HalfBlockSupport.halfCeilingAbove. updateShape
 * recomputes UP only when the block above changes. getShape picks one of four precomputed outlines
 * from the two properties, and rotate hands off to InteriorBlocks.rotateAxis.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.mojang.serialization.MapCodec;
import com.obnolor.cablecars.content.decor.HalfBlockSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Transit decor: a hand strap hanging from the ceiling along a horizontal axis.
 * Raised half a block when a half-block ceiling is directly above.
 */
public class CabinHandStrapBlock extends Block {

    public static final MapCodec<CabinHandStrapBlock> CODEC = simpleCodec(CabinHandStrapBlock::new);

    /**
     * HORIZONTAL_AXIS holds only X and Z, so each X-or-else ternary in getShape covers every
     * possible value.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    /**
     * UP is read from the world at placement and on updates from above, never chosen by the
     * player; true selects the raised shapes.
     */
    public static final BooleanProperty UP = BlockStateProperties.UP;

    // Mount / bar / strap / grip, for the two orientations.
    private static final VoxelShape SHAPE_X = Shapes.or(
        Block.box(6, 15, 6, 10, 16, 10), // ceiling mount
        Block.box(0, 13, 7, 16, 15, 9), // bar along the axis
        Block.box(7, 7, 7, 9, 13, 9), // strap
        Block.box(5, 3, 7, 11, 7, 9)); // grip
    /**
     * Mirrors SHAPE_X with x and z swapped: the bar spans z 0..16 and the grip z 5..11. The mount
     * and the strap are centred, so they stay the same.
     */
    private static final VoxelShape SHAPE_Z = Shapes.or(
        Block.box(6, 15, 6, 10, 16, 10),
        Block.box(7, 13, 0, 9, 15, 16),
        Block.box(7, 7, 7, 9, 13, 9),
        Block.box(7, 3, 5, 9, 7, 11));
    // The same strap, raised half a block to hang from a half-block ceiling above.
    private static final VoxelShape RAISED_X = SHAPE_X.move(0, 0.5, 0);
    /**
     * move works in block units, so 0.5 is 8 pixels: the mount at y 15..16 ends up at 23..24,
     * above the block's top, and the grip at 3..7 rises to 11..15.
     */
    private static final VoxelShape RAISED_Z = SHAPE_Z.move(0, 0.5, 0);

    public CabinHandStrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both properties must already be added in createBlockStateDefinition, or setValue here
        // would throw for an unknown property.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X).setValue(UP, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing north or south gives axis Z, and east or west gives X, so the bar runs along the
        // placer's line of sight.
        return defaultBlockState()
            .setValue(AXIS, context.getHorizontalDirection().getAxis())
            .setValue(UP, HalfBlockSupport.halfCeilingAbove(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change above can alter UP; updates from below or the sides return the state
        // untouched. The level is re-queried at pos instead of using neighbourState.
        if (direction == Direction.UP) {
            return state.setValue(UP, HalfBlockSupport.halfCeilingAbove(level, pos));
        }
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // UP decides the height first, then AXIS picks the orientation.
        if (state.getValue(UP)) {
            return state.getValue(AXIS) == Direction.Axis.X ? RAISED_X : RAISED_Z;
        }
        return state.getValue(AXIS) == Direction.Axis.X ? SHAPE_X : SHAPE_Z;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return InteriorBlocks.rotateAxis(state, AXIS, rotation);
    }
}
