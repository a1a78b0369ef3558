// Stand-in for Minecraft: building and combining voxel shapes over a grid of their box edges.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Unlike the game, which keeps a shape as filled cells on a grid over its coordinate lines, these
 * shapes are lists of boxes. Each join rebuilds cells between both shapes' box edges, tests each
 * cell's midpoint against both shapes, and merges the marked cells back into boxes.
 */
public final class Shapes {
    private static final double EPSILON = 1.0E-7;
    private static final VoxelShape EMPTY = new VoxelShape(new double[0][]);
    private static final VoxelShape BLOCK = new VoxelShape(new double[][]{{0, 0, 0, 1, 1, 1}});

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (maxX - minX < EPSILON || maxY - minY < EPSILON || maxZ - minZ < EPSILON) return EMPTY;
        if (minX == 0 && minY == 0 && minZ == 0 && maxX == 1 && maxY == 1 && maxZ == 1) return BLOCK;
        return new VoxelShape(new double[][]{{minX, minY, minZ, maxX, maxY, maxZ}});
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        return join(first, second, BooleanOp.OR);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape shape = first;
        for (VoxelShape other : others) shape = or(shape, other);
        return shape;
    }

    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Joining with an operation true for empty space gives an endless shape");
        return new Grid(first, second, op).merge();
    }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Joining with an operation true for empty space gives an endless shape");
        return new Grid(first, second, op).any();
    }

    /** Cells between the distinct box edges of two shapes, each marked with the operation's result. */
    private static final class Grid {
        final double[] xs, ys, zs;
        final boolean[][][] on;

        Grid(VoxelShape a, VoxelShape b, BooleanOp op) {
            xs = edges(a, b, 0);
            ys = edges(a, b, 1);
            zs = edges(a, b, 2);
            on = new boolean[Math.max(0, xs.length - 1)][Math.max(0, ys.length - 1)][Math.max(0, zs.length - 1)];
            for (int i = 0; i < xs.length - 1; i++)
                for (int j = 0; j < ys.length - 1; j++)
                    for (int k = 0; k < zs.length - 1; k++) {
                        double x = (xs[i] + xs[i + 1]) / 2, y = (ys[j] + ys[j + 1]) / 2, z = (zs[k] + zs[k + 1]) / 2;
                        on[i][j][k] = op.apply(contains(a, x, y, z), contains(b, x, y, z));
                    }
        }

        private static double[] edges(VoxelShape a, VoxelShape b, int axis) {
            TreeSet<Double> set = new TreeSet<>();
            for (VoxelShape s : List.of(a, b))
                for (double[] box : s.boxes) {
                    set.add(box[axis]);
                    set.add(box[axis + 3]);
                }
            return set.stream().mapToDouble(Double::doubleValue).toArray();
        }

        private static boolean contains(VoxelShape s, double x, double y, double z) {
            for (double[] b : s.boxes)
                if (x > b[0] && x < b[3] && y > b[1] && y < b[4] && z > b[2] && z < b[5]) return true;
            return false;
        }

        boolean any() {
            for (boolean[][] plane : on) for (boolean[] row : plane) for (boolean cell : row) if (cell) return true;
            return false;
        }

        /** Greedily merges the marked cells into boxes: runs along z, then rows along y, then slabs along x. */
        VoxelShape merge() {
            int nx = on.length, ny = nx == 0 ? 0 : on[0].length, nz = ny == 0 ? 0 : on[0][0].length;
            boolean[][][] used = new boolean[nx][ny][nz];
            List<double[]> boxes = new ArrayList<>();
            for (int i = 0; i < nx; i++)
                for (int j = 0; j < ny; j++)
                    for (int k = 0; k < nz; k++) {
                        if (!on[i][j][k] || used[i][j][k]) continue;
                        int k2 = k;
                        while (k2 + 1 < nz && free(i, i, j, j, k2 + 1, k2 + 1, used)) k2++;
                        int j2 = j;
                        while (j2 + 1 < ny && free(i, i, j2 + 1, j2 + 1, k, k2, used)) j2++;
                        int i2 = i;
                        while (i2 + 1 < nx && free(i2 + 1, i2 + 1, j, j2, k, k2, used)) i2++;
                        for (int a = i; a <= i2; a++)
                            for (int b = j; b <= j2; b++)
                                Arrays.fill(used[a][b], k, k2 + 1, true);
                        boxes.add(new double[]{xs[i], ys[j], zs[k], xs[i2 + 1], ys[j2 + 1], zs[k2 + 1]});
                    }
            if (boxes.isEmpty()) return EMPTY;
            if (boxes.size() == 1) {
                double[] b = boxes.get(0);
                return create(b[0], b[1], b[2], b[3], b[4], b[5]);
            }
            return new VoxelShape(boxes.toArray(double[][]::new));
        }

        private boolean free(int i1, int i2, int j1, int j2, int k1, int k2, boolean[][][] used) {
            for (int i = i1; i <= i2; i++)
                for (int j = j1; j <= j2; j++)
                    for (int k = k1; k <= k2; k++)
                        if (!on[i][j][k] || used[i][j][k]) return false;
            return true;
        }
    }

    private Shapes() {
    }
}
