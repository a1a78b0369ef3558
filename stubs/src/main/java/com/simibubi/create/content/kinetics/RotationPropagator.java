// Stand-in for Create: spreads generators' rotation through connected kinetic block entities.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Two kinetic block entities connect when one lists the other among its propagation locations (the six
 * neighbours plus {@link KineticBlockEntity#addPropagationLocations}) and the speed ratio between them is not
 * zero: a custom {@link KineticBlockEntity#propagateRotationTo} ratio, else 1 for shafts facing each other
 * ({@link IRotate#hasShaftTowards}). After any change the whole connected group is worked out again: each
 * block takes its speed from the nearest generator (breadth first) times the ratios along the way, and its
 * source is the neighbour it came from; blocks no generator reaches stop.
 */
public class RotationPropagator {
    public static void handleAdded(@Nullable Level level, BlockPos pos, KineticBlockEntity added) {
        if (level == null || level.isClientSide || !level.isLoaded(pos))
            return;
        update(level, List.of(pos), null);
    }

    /** Works out the neighbours' rotation again without {@code removed}. */
    public static void handleRemoved(@Nullable Level level, BlockPos pos, KineticBlockEntity removed) {
        if (level == null || level.isClientSide)
            return;
        update(level, locations(removed), removed);
    }

    private static void update(Level level, Collection<BlockPos> seeds, @Nullable KineticBlockEntity excluded) {
        Set<KineticBlockEntity> group = new LinkedHashSet<>();
        Deque<KineticBlockEntity> queue = new ArrayDeque<>();
        for (BlockPos seed : seeds) {
            KineticBlockEntity be = at(level, seed, excluded);
            if (be != null && group.add(be))
                queue.add(be);
        }
        while (!queue.isEmpty())
            for (KineticBlockEntity next : connected(level, queue.poll(), excluded))
                if (group.add(next))
                    queue.add(next);

        Map<KineticBlockEntity, Float> speeds = new HashMap<>();
        Map<KineticBlockEntity, KineticBlockEntity> from = new HashMap<>();
        Map<KineticBlockEntity, Long> root = new HashMap<>();
        for (KineticBlockEntity be : group)
            if (be.getGeneratedSpeed() != 0) {
                speeds.put(be, be.getGeneratedSpeed());
                root.put(be, be.getBlockPos().asLong());
                queue.add(be);
            }
        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.poll();
            for (KineticBlockEntity next : connected(level, current, excluded))
                if (!speeds.containsKey(next)) {
                    speeds.put(next, speeds.get(current) * ratio(level, current, next));
                    from.put(next, current);
                    root.put(next, root.get(current));
                    queue.add(next);
                }
        }

        for (KineticBlockEntity be : group) {
            float speed = speeds.getOrDefault(be, 0f);
            BlockPos source = from.containsKey(be) ? from.get(be).getBlockPos() : null;
            float previous = be.getSpeed();
            boolean changed = previous != speed || !Objects.equals(source, be.source);
            be.setSource(source);
            be.setSpeed(speed);
            be.setNetwork(speed == 0 ? null : root.get(be));
            if (previous != speed)
                be.onSpeedChanged(previous);
            if (changed)
                be.sendData();
        }
    }

    /** The loaded kinetic block entity at {@code pos} whose block still rotates, or null. */
    @Nullable
    private static KineticBlockEntity at(Level level, BlockPos pos, @Nullable KineticBlockEntity excluded) {
        if (!level.isLoaded(pos))
            return null;
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof KineticBlockEntity kinetic) || kinetic == excluded || kinetic.isRemoved()
                || !(level.getBlockState(pos).getBlock() instanceof IRotate))
            return null;
        return kinetic;
    }

    private static List<BlockPos> locations(KineticBlockEntity be) {
        List<BlockPos> list = new ArrayList<>();
        for (Direction d : Direction.values())
            list.add(be.getBlockPos().relative(d));
        BlockState state = be.getBlockState();
        return state.getBlock() instanceof IRotate rotate ? be.addPropagationLocations(rotate, state, list) : list;
    }

    private static List<KineticBlockEntity> connected(Level level, KineticBlockEntity be, @Nullable KineticBlockEntity excluded) {
        List<KineticBlockEntity> result = new ArrayList<>();
        for (BlockPos pos : locations(be)) {
            KineticBlockEntity other = at(level, pos, excluded);
            if (other != null && other != be && !result.contains(other) && ratio(level, be, other) != 0)
                result.add(other);
        }
        return result;
    }

    /** The speed factor from {@code from} to {@code to}, taken the other way round when only {@code to} declares one. */
    private static float ratio(Level level, KineticBlockEntity from, KineticBlockEntity to) {
        float forward = modifier(level, from, to);
        if (forward != 0)
            return forward;
        float backward = modifier(level, to, from);
        return backward == 0 ? 0 : 1 / backward;
    }

    private static float modifier(Level level, KineticBlockEntity from, KineticBlockEntity to) {
        BlockState stateFrom = level.getBlockState(from.getBlockPos());
        BlockState stateTo = level.getBlockState(to.getBlockPos());
        if (!(stateFrom.getBlock() instanceof IRotate rotFrom) || !(stateTo.getBlock() instanceof IRotate rotTo))
            return 0;
        BlockPos diff = to.getBlockPos().subtract(from.getBlockPos());
        Direction dir = null;
        for (Direction d : Direction.values())
            if (d.getStepX() == diff.getX() && d.getStepY() == diff.getY() && d.getStepZ() == diff.getZ())
                dir = d;
        boolean viaAxes = dir != null && rotFrom.hasShaftTowards(level, from.getBlockPos(), stateFrom, dir)
                && rotTo.hasShaftTowards(level, to.getBlockPos(), stateTo, dir.getOpposite());
        float custom = from.propagateRotationTo(to, stateFrom, stateTo, diff, viaAxes, false);
        if (custom != 0)
            return custom;
        return viaAxes ? 1 : 0;
    }
}
