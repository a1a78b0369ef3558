// Stand-in for Create: where a contraption's blocks land when it is put back: a quarter-turn rotation about the anchor block, then an offset.
package com.simibubi.create.content.contraptions;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class StructureTransform {
    public final BlockPos offset;
    public final Direction.Axis rotationAxis;
    /** The rotation in degrees, rounded to a multiple of 90 in [0, 360). */
    public final int angle;
    /** The same turn as a block rotation (about Y only). */
    public final Rotation rotation;

    /** The last non-zero angle names the axis; angles are rounded to the nearest quarter turn. */
    public StructureTransform(BlockPos offset, float xRotation, float yRotation, float zRotation) {
        this.offset = offset;
        Direction.Axis axis = Direction.Axis.Y;
        float deg = 0;
        if (xRotation != 0) { axis = Direction.Axis.X; deg = xRotation; }
        if (yRotation != 0) { axis = Direction.Axis.Y; deg = yRotation; }
        if (zRotation != 0) { axis = Direction.Axis.Z; deg = zRotation; }
        rotationAxis = axis;
        int quarters = Math.floorMod(Math.round(deg / 90), 4);
        angle = quarters * 90;
        // VecHelper turns counter-clockwise seen from above for positive angles
        rotation = axis != Direction.Axis.Y ? Rotation.NONE : switch (quarters) {
            case 1 -> Rotation.COUNTERCLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public BlockPos apply(BlockPos localPos) {
        return BlockPos.containing(VecHelper.rotateCentered(VecHelper.getCenterOf(localPos), angle, rotationAxis)).offset(offset);
    }

    public Vec3 apply(Vec3 localVec) {
        return VecHelper.rotateCentered(localVec, angle, rotationAxis).add(offset.getX(), offset.getY(), offset.getZ());
    }

    public BlockState apply(BlockState state) {
        return rotation == Rotation.NONE ? state : state.rotate(rotation);
    }
}
