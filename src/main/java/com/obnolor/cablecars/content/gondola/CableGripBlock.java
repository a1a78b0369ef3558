/*
 * The Cable Grip tops a cabin's hanger and clamps it onto the haul rope. AXIS is the way its jaws
 * run, X or Z; GondolaAssembler turns it along the rope when the cabin departs, and a quarter
 * turn of the block swaps it. The jaws hold the rope 1.5 blocks above the grip's block and the
 * whole grip stands 27/16 blocks tall, which its shape follows.
 */
package com.obnolor.cablecars.content.gondola;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The clamp a gondola hangs from; its jaws run along {@link #AXIS}. */
public class CableGripBlock extends Block {
    /** X or Z; X by default. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    // Mount plate on the cabin roof, hanger stem, and the jaws round the rope at 24 px.
    private static final VoxelShape SHAPE_X = Shapes.or(
            box(4, 0, 4, 12, 2, 12),
            box(7, 2, 7, 9, 21, 9),
            box(2, 21, 5, 14, 27, 11));
    private static final VoxelShape SHAPE_Z = Shapes.or(
            box(4, 0, 4, 12, 2, 12),
            box(7, 2, 7, 9, 21, 9),
            box(5, 21, 2, 11, 27, 14));

    public CableGripBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.X ? SHAPE_X : SHAPE_Z;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only quarter turns swap the axis; a half turn keeps it.
        if (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90) {
            return state;
        }
        return state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }
}
