// Stand-in for Catnip: vector rotation about an axis, block centres and vectors in NBT.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    public static final Vec3 CENTER_OF_ORIGIN = new Vec3(0.5, 0.5, 0.5);

    /** Turns {@code vec} by {@code deg} degrees about the axis through the origin (counter-clockwise seen from the axis' positive end). */
    public static Vec3 rotate(Vec3 vec, double deg, Direction.Axis axis) {
        if (deg == 0)
            return vec;
        double rad = Math.toRadians(deg), sin = Math.sin(rad), cos = Math.cos(rad);
        double x = vec.x, y = vec.y, z = vec.z;
        return switch (axis) {
            case X -> new Vec3(x, y * cos - z * sin, z * cos + y * sin);
            case Y -> new Vec3(x * cos + z * sin, y, z * cos - x * sin);
            case Z -> new Vec3(x * cos - y * sin, x * sin + y * cos, z);
        };
    }

    /** Turns {@code vec} about the axis through the centre of the origin block. */
    public static Vec3 rotateCentered(Vec3 vec, double deg, Direction.Axis axis) {
        return rotate(vec.subtract(CENTER_OF_ORIGIN), deg, axis).add(CENTER_OF_ORIGIN);
    }

    public static Vec3 getCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public static ListTag writeNBT(Vec3 vec) {
        ListTag list = new ListTag();
        list.add(DoubleTag.valueOf(vec.x));
        list.add(DoubleTag.valueOf(vec.y));
        list.add(DoubleTag.valueOf(vec.z));
        return list;
    }

    public static Vec3 readNBT(ListTag list) {
        if (list.size() < 3)
            return Vec3.ZERO;
        return new Vec3(list.getDouble(0), list.getDouble(1), list.getDouble(2));
    }

    private VecHelper() {}
}
