package com.obnolor.cablecars.content.gondola;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The gondola's contraption: the gondola base, every gondola base horizontally attached to it and every movable block
 * connected at or above that floor, which may include a cable grip.
 */
public class GondolaContraption extends Contraption {
    @Override
    public boolean assemble(Level level, BlockPos pos) throws AssemblyException {
        // With no forced direction the frontier comes entirely from collectStructure through
        // addToInitialFrontier.
        if (!searchMovedStructure(level, pos, null))
            return false;
        startMoving(level);
        // Bounds are widened around Y so the hanging structure can swing or turn without clipping
        // its own bounds.
        expandBoundsAroundAxis(Direction.Axis.Y);
        return !blocks.isEmpty();
    }

    @Override
    protected boolean addToInitialFrontier(Level level, BlockPos pos, Direction forcedDirection, Queue<BlockPos> frontier)
            throws AssemblyException {
        // The full structure is gathered up front, so an oversize or unloaded-chunk failure throws
        // before any block is moved.
        frontier.addAll(collectStructure(level, pos));
        return true;
    }

    /**
     * Collects the hanging structure for assembly and validation: the gondola base, every gondola base horizontally
     * attached to it and every movable block connected above, limited to {@link CCConfig#MAX_GONDOLA_BLOCKS} blocks.
     */
    public static Set<BlockPos> collectStructure(Level level, BlockPos start) throws AssemblyException {
        int max = CCConfig.MAX_GONDOLA_BLOCKS.get();
        int floorY = start.getY();
        Set<BlockPos> result = new LinkedHashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // The start block is counted without being checked, so it need not itself be a gondola
        // base.
        result.add(start);
        queue.add(start);

        // the floor: every gondola base horizontally attached to this one
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(d);
                if (result.contains(next))
                    continue;
                if (!isGondolaBase(level.getBlockState(next)))
                    continue;
                result.add(next);
                queue.add(next);
                // The size is checked after each insertion, so the search stops as soon as it
                // exceeds the limit rather than after it ends.
                checkSize(result, max);
            }
        }

        // everything connected at or above the floor; at floor level only gondola bases
        queue.addAll(result);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // Nothing below the floor is ever collected, so the gondola never drags blocks
                // from beneath it.
                if (next.getY() < floorY || result.contains(next))
                    continue;
                // Assembly is aborted instead of treating unloaded positions as empty, which could
                // silently cut the structure in half.
                if (!level.isLoaded(next))
                    throw AssemblyException.unloadedChunk(next);
                BlockState state = level.getBlockState(next);
                // At floor level only further gondola bases join, keeping neighbouring ground
                // blocks out of the contraption.
                if (next.getY() == floorY && !isGondolaBase(state))
                    continue;
                if (!BlockMovementChecks.isMovementNecessary(state, level, next))
                    continue;
                if (!BlockMovementChecks.isMovementAllowed(state, level, next))
                    continue;
                result.add(next);
                queue.add(next);
                checkSize(result, max);
            }
        }
        return result;
    }

    private static void checkSize(Set<BlockPos> blocks, int max) throws AssemblyException {
        if (blocks.size() > max)
            throw new AssemblyException(Component.translatable("cablecars.gondola.too_large", max));
    }

    private static boolean isGondolaBase(BlockState state) {
        return state.is(CCBlocks.GONDOLA_BASE.get());
    }

    /** The topmost cable grip in the structure, or {@code null} if there is none. */
    @Nullable
    public BlockPos findGrip() {
        BlockPos grip = null;
        for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> entry : blocks.entrySet())
            if (entry.getValue().state().is(CCBlocks.CABLE_GRIP.get())
                    && (grip == null || entry.getKey().getY() > grip.getY()))
                grip = entry.getKey();
        return grip;
    }

    /** The vertical axis the gondola hangs from as a contraption-local point in X/Z: the grip, else the floor center. */
    public Vec3 findHangingAxis() {
        BlockPos grip = findGrip();
        if (grip != null)
            return new Vec3(grip.getX() + 0.5, 0, grip.getZ() + 0.5);

        double x = 0;
        double z = 0;
        int count = 0;
        for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> entry : blocks.entrySet()) {
            BlockPos local = entry.getKey();
            // Only gondola bases at local y 0, the floor level after assembly, are averaged, e.g.
            // bases at x 0 and 1 give an axis at x 1.5.
            if (local.getY() != 0 || !isGondolaBase(entry.getValue().state()))
                continue;
            x += local.getX() + 0.5;
            z += local.getZ() + 0.5;
            count++;
        }
        if (count == 0)
            return new Vec3(0.5, 0, 0.5);
        return new Vec3(x / count, 0, z / count);
    }

    /** The top of the contraption at the hanging axis, in contraption-local y. */
    public double topAlongAxis(Vec3 axis) {
        double top = 0;
        for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> entry : blocks.entrySet()) {
            BlockPos local = entry.getKey();
            // Both bounds are inclusive, so an axis on a block edge counts every column it
            // touches.
            boolean column = axis.x >= local.getX() && axis.x <= local.getX() + 1
                    && axis.z >= local.getZ() && axis.z <= local.getZ() + 1;
            if (!column)
                continue;
            // The shape is queried at the origin of an empty getter, so context-dependent shapes
            // use their default form.
            VoxelShape shape = entry.getValue().state().getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            if (!shape.isEmpty())
                top = Math.max(top, local.getY() + shape.max(Direction.Axis.Y));
        }
        return top;
    }

    /** The farthest horizontal distance of any block corner from {@code axis}. */
    public double horizontalRadius(Vec3 axis) {
        double radius = 0;
        for (BlockPos local : blocks.keySet()) {
            // The farther of the two block faces is used on each axis, so the radius reaches the
            // block's outer corner.
            double dx = Math.max(Math.abs(local.getX() - axis.x), Math.abs(local.getX() + 1 - axis.x));
            double dz = Math.max(Math.abs(local.getZ() - axis.z), Math.abs(local.getZ() + 1 - axis.z));
            radius = Math.max(radius, Math.sqrt(dx * dx + dz * dz));
        }
        return radius;
    }

    @Override
    protected boolean isAnchoringBlockAt(BlockPos pos) {
        // no block anchors the gondola
        return false;
    }

    @Override
    public boolean canBeStabilized(Direction facing, BlockPos localPos) {
        // gondolas are never stabilized
        return false;
    }

    @Override
    public ContraptionType getType() {
        return CCRegistries.GONDOLA_CONTRAPTION.get();
    }

    public @Nullable static GondolaContraption cast(@Nullable Contraption contraption) {
        if (contraption instanceof GondolaContraption gondola)
            return gondola;
        return null;
    }
}
