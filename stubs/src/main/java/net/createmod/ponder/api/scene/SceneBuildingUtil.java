// Stand-in for Ponder: helpers for scene programs: block selections and points in the scene.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SelectionUtil select() {
        return select;
    }

    public VectorUtil vector() {
        return vector;
    }

    public static class SelectionUtil {
        public Selection position(BlockPos pos) {
            BlockPos at = pos.immutable();
            return new Selection(at::equals, "position(" + at.getX() + "," + at.getY() + "," + at.getZ() + ")");
        }

        public Selection layer(int y) {
            return new Selection(p -> p.getY() == y, "layer(" + y + ")");
        }

        /** The box between the two corners, both included, in either order. */
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            int ax = Math.min(x1, x2), ay = Math.min(y1, y2), az = Math.min(z1, z2);
            int bx = Math.max(x1, x2), by = Math.max(y1, y2), bz = Math.max(z1, z2);
            return new Selection(p -> p.getX() >= ax && p.getX() <= bx && p.getY() >= ay && p.getY() <= by && p.getZ() >= az && p.getZ() <= bz,
                    "fromTo(" + ax + "," + ay + "," + az + " .. " + bx + "," + by + "," + bz + ")");
        }
    }

    public static class VectorUtil {
        public Vec3 of(double x, double y, double z) {
            return new Vec3(x, y, z);
        }

        public Vec3 centerOf(int x, int y, int z) {
            return Vec3.atCenterOf(new BlockPos(x, y, z));
        }

        /** The middle of the block's top face. */
        public Vec3 topOf(int x, int y, int z) {
            return topOf(new BlockPos(x, y, z));
        }

        public Vec3 topOf(BlockPos pos) {
            return blockSurface(pos, Direction.UP);
        }

        /** The middle of the given face of the block. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(.5));
        }
    }
}
