// Stand-in for Minecraft: a block-space shape kept as a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    /** Boxes as {minX, minY, minZ, maxX, maxY, maxZ}; they do not overlap. */
    final double[][] boxes;

    VoxelShape(double[][] boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() {
        return boxes.length == 0;
    }

    public double min(Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (double[] b : boxes) min = Math.min(min, b[axis.ordinal()]);
        return min;
    }

    public double max(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (double[] b : boxes) max = Math.max(max, b[axis.ordinal() + 3]);
        return max;
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
                max(Direction.Axis.X), max(Direction.Axis.Y), max(Direction.Axis.Z));
    }

    public List<AABB> toAabbs() {
        List<AABB> list = new ArrayList<>();
        for (double[] b : boxes) list.add(new AABB(b[0], b[1], b[2], b[3], b[4], b[5]));
        return list;
    }

    public VoxelShape move(double x, double y, double z) {
        double[][] moved = new double[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            double[] b = boxes[i];
            moved[i] = new double[]{b[0] + x, b[1] + y, b[2] + z, b[3] + x, b[4] + y, b[5] + z};
        }
        return new VoxelShape(moved);
    }

    /** The layer of this shape touching the given face of the block, stretched through the whole block along that axis. */
    public VoxelShape getFaceShape(Direction face) {
        if (isEmpty()) return this;
        int axis = face.getAxis().ordinal();
        boolean positive = face.getStepX() + face.getStepY() + face.getStepZ() > 0;
        double at = positive ? 1.0 - 1.0E-7 : 1.0E-7;
        List<double[]> slice = new ArrayList<>();
        for (double[] b : boxes) {
            if (b[axis] <= at && at < b[axis + 3]) {
                double[] s = b.clone();
                s[axis] = 0;
                s[axis + 3] = 1;
                slice.add(s);
            }
        }
        return new VoxelShape(slice.toArray(double[][]::new));
    }

    @Override
    public String toString() {
        return "VoxelShape" + toAabbs();
    }
}
