// Stand-in for Create: blocks the wrench turns; the default turns facing and axis properties a quarter about the clicked face's axis.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {
    /** The state after a wrench turn on {@code targetedFace}: directions and axes turn clockwise about that face's axis. */
    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        Direction.Axis about = targetedFace.getAxis();
        BlockState state = originalState;
        if (state.hasProperty(BlockStateProperties.FACING))
            state = state.setValue(BlockStateProperties.FACING, turn(state.getValue(BlockStateProperties.FACING), about));
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction turned = turn(state.getValue(BlockStateProperties.HORIZONTAL_FACING), about);
            if (turned.getAxis().isHorizontal())
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, turned);
        }
        if (state.hasProperty(BlockStateProperties.AXIS))
            state = state.setValue(BlockStateProperties.AXIS, turnAxis(state.getValue(BlockStateProperties.AXIS), about));
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)) {
            Direction.Axis turned = turnAxis(state.getValue(BlockStateProperties.HORIZONTAL_AXIS), about);
            if (turned.isHorizontal())
                state = state.setValue(BlockStateProperties.HORIZONTAL_AXIS, turned);
        }
        return state;
    }

    /** {@code dir} turned a quarter clockwise, seen from the positive end of {@code axis}: the cross product dir × axis. */
    private static Direction turn(Direction dir, Direction.Axis axis) {
        if (dir.getAxis() == axis)
            return dir;
        Direction p = Direction.get(Direction.AxisDirection.POSITIVE, axis);
        int x = dir.getStepY() * p.getStepZ() - dir.getStepZ() * p.getStepY();
        int y = dir.getStepZ() * p.getStepX() - dir.getStepX() * p.getStepZ();
        int z = dir.getStepX() * p.getStepY() - dir.getStepY() * p.getStepX();
        for (Direction d : Direction.values())
            if (d.getStepX() == x && d.getStepY() == y && d.getStepZ() == z)
                return d;
        return dir;
    }

    private static Direction.Axis turnAxis(Direction.Axis turned, Direction.Axis about) {
        return turn(Direction.get(Direction.AxisDirection.POSITIVE, turned), about).getAxis();
    }
}
