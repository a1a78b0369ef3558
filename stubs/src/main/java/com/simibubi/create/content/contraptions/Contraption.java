// Stand-in for Create: a set of blocks lifted out of the world to move as one, put back on disassembly.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * {@link #blocks} holds every moved block by its position relative to {@link #anchor} (the position assembly
 * started from), with its state and block entity data. {@link #bounds} is the box round those local
 * positions. Seats are blocks of {@code create:seats} (or {@link SeatBlock}s); actors are blocks with a
 * registered {@link MovementBehaviour}.
 */
public abstract class Contraption {
    private static final int MOVE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_MOVE_BY_PISTON;

    public AABB bounds;
    public BlockPos anchor;
    protected Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();
    protected List<BlockPos> seats = new ArrayList<>();
    protected Map<UUID, Integer> seatMapping = new HashMap<>();
    protected List<MovementContext> actors = new ArrayList<>();

    public abstract boolean assemble(Level world, BlockPos pos) throws AssemblyException;

    public abstract boolean canBeStabilized(Direction facing, BlockPos localPos);

    public abstract ContraptionType getType();

    /** A block at the anchor that holds the contraption and stays behind. */
    protected boolean isAnchoringBlockAt(BlockPos pos) {
        return pos.equals(anchor);
    }

    /** Adds the first positions to search; false cancels the assembly. */
    protected boolean addToInitialFrontier(Level world, BlockPos pos, @Nullable Direction forcedDirection, Queue<BlockPos> frontier)
            throws AssemblyException {
        return true;
    }

    /**
     * Takes every block of the frontier that needs moving (and, with a forced direction, the blocks pushed
     * ahead of them) into {@link #blocks}. Throws when a block is unloaded or may not move.
     */
    public boolean searchMovedStructure(Level world, BlockPos pos, @Nullable Direction forcedDirection) throws AssemblyException {
        anchor = pos;
        if (bounds == null)
            bounds = new AABB(BlockPos.ZERO);
        Queue<BlockPos> frontier = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        if (!BlockMovementChecks.isBrittle(world.getBlockState(pos)))
            frontier.add(pos);
        if (!addToInitialFrontier(world, pos, forcedDirection, frontier))
            return false;
        for (int limit = 100000; limit > 0; limit--) {
            BlockPos next = frontier.poll();
            if (next == null)
                return true;
            if (!visited.add(next))
                continue;
            if (!world.isLoaded(next))
                throw AssemblyException.unloadedChunk(next);
            BlockState state = world.getBlockState(next);
            if (isAnchoringBlockAt(next) || !BlockMovementChecks.isMovementNecessary(state, world, next))
                continue;
            if (!BlockMovementChecks.isMovementAllowed(state, world, next))
                throw AssemblyException.unmovableBlock(next);
            // Only the block ahead in the forced direction joins the frontier; Create's search
            // also follows blocks attached on other sides.
            if (forcedDirection != null)
                frontier.add(next.relative(forcedDirection));
            addBlock(world, next);
        }
        throw AssemblyException.structureTooLarge();
    }

    private void addBlock(Level world, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        BlockEntity be = world.getBlockEntity(pos);
        CompoundTag nbt = null;
        if (be != null) {
            nbt = be.saveWithFullMetadata(world.registryAccess());
            nbt.remove("x");
            nbt.remove("y");
            nbt.remove("z");
        }
        BlockPos local = pos.subtract(anchor);
        blocks.put(local, new StructureBlockInfo(local, state, nbt));
        bounds = bounds.minmax(new AABB(local));
        if (SeatBlock.isSeat(state))
            seats.add(local);
    }

    /** Starts the actors: a movement context for each block with a movement behaviour. */
    public void startMoving(Level world) {
        actors.clear();
        for (StructureBlockInfo info : blocks.values()) {
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(info.state().getBlock());
            if (behaviour == null)
                continue;
            MovementContext context = new MovementContext(world, info, this);
            behaviour.startMoving(context);
            actors.add(context);
        }
    }

    public void stop(Level world) {
        for (MovementContext context : actors) {
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(context.state.getBlock());
            if (behaviour != null)
                behaviour.stopMoving(context);
        }
    }

    /** Widens the bounds round {@code axis} through the anchor block's centre, so any turn about it stays inside. */
    public void expandBoundsAroundAxis(Direction.Axis axis) {
        double radius = 0;
        for (BlockPos local : blocks.keySet())
            for (int corner = 0; corner < 8; corner++) {
                double x = local.getX() + (corner & 1) - 0.5, y = local.getY() + (corner >> 1 & 1) - 0.5, z = local.getZ() + (corner >> 2 & 1) - 0.5;
                double a = axis == Direction.Axis.X ? y : x, b = axis == Direction.Axis.Z ? y : z;
                radius = Math.max(radius, Math.sqrt(a * a + b * b));
            }
        double r = Math.ceil(radius);
        double minX = 0.5 - r, maxX = 0.5 + r, minY = 0.5 - r, maxY = 0.5 + r, minZ = 0.5 - r, maxZ = 0.5 + r;
        switch (axis) {
            case X -> { minX = bounds.minX; maxX = bounds.maxX; }
            case Y -> { minY = bounds.minY; maxY = bounds.maxY; }
            case Z -> { minZ = bounds.minZ; maxZ = bounds.maxZ; }
        }
        bounds = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Lifts the blocks out of the world (block entities first, so nothing is destroyed or dropped), then lets the
     * blocks around the hole update.
     */
    public void removeBlocksFromWorld(Level world, BlockPos offset) {
        Set<BlockPos> moved = new HashSet<>();
        for (boolean brittle : new boolean[] {true, false})
            for (StructureBlockInfo info : blocks.values()) {
                if (BlockMovementChecks.isBrittle(info.state()) != brittle)
                    continue;
                BlockPos pos = info.pos().offset(anchor).offset(offset);
                world.removeBlockEntity(pos);
                world.setBlock(pos, Blocks.AIR.defaultBlockState(), MOVE_FLAGS | Block.UPDATE_SUPPRESS_DROPS);
                moved.add(pos);
            }
        updateAround(world, moved);
    }

    /**
     * Puts the blocks back where {@code transform} says (a block whose place is taken drops as an item instead),
     * sturdy blocks first, restores their block entity data, then updates the blocks around them.
     */
    public void addBlocksToWorld(Level world, StructureTransform transform) {
        Set<BlockPos> placed = new HashSet<>();
        for (boolean brittle : new boolean[] {false, true})
            for (StructureBlockInfo info : blocks.values()) {
                if (BlockMovementChecks.isBrittle(info.state()) != brittle)
                    continue;
                BlockPos target = transform.apply(info.pos());
                BlockState state = transform.apply(info.state());
                BlockState there = world.getBlockState(target);
                if (!there.isAir() && !there.canBeReplaced()) {
                    Block.popResource(world, target, new ItemStack(state.getBlock().asItem()));
                    continue;
                }
                world.setBlock(target, state, MOVE_FLAGS);
                placed.add(target);
                BlockEntity be = info.nbt() == null ? null : world.getBlockEntity(target);
                if (be != null) {
                    be.loadWithComponents(info.nbt().copy(), world.registryAccess());
                    be.setChanged();
                }
            }
        updateAround(world, placed);
    }

    /** Neighbour updates for every changed position, and shape updates for the blocks next to them outside the set. */
    private static void updateAround(Level world, Set<BlockPos> changed) {
        for (BlockPos pos : changed) {
            BlockState state = world.getBlockState(pos);
            world.updateNeighborsAt(pos, state.getBlock());
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                if (changed.contains(next))
                    continue;
                BlockState old = world.getBlockState(next);
                if (old.isAir())
                    continue;
                BlockState updated = old.updateShape(d.getOpposite(), state, world, next, pos);
                if (updated == old)
                    continue;
                if (updated.isAir())
                    world.destroyBlock(next, true);
                else
                    world.setBlock(next, updated, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Seats the entities that sat on this contraption on the seats put back in the world, when the seat is free.
     */
    public void addPassengersToWorld(Level world, StructureTransform transform, List<Entity> seatedEntities) {
        for (Entity entity : seatedEntities) {
            Integer index = seatMapping.get(entity.getUUID());
            if (index == null || index >= seats.size())
                continue;
            BlockPos pos = transform.apply(seats.get(index));
            if (SeatBlock.isSeat(world.getBlockState(pos)) && !SeatBlock.isSeatOccupied(world, pos))
                SeatBlock.sitDown(world, pos, entity);
        }
    }

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public List<BlockPos> getSeats() {
        return seats;
    }

    public Map<UUID, Integer> getSeatMapping() {
        return seatMapping;
    }

    @Nullable
    public BlockPos getSeatOf(UUID entity) {
        Integer index = seatMapping.get(entity);
        return index == null || index >= seats.size() ? null : seats.get(index);
    }

    public List<MovementContext> getActors() {
        return actors;
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", String.valueOf(types().getKey(getType())));
        tag.putLong("Anchor", anchor.asLong());
        ListTag list = new ListTag();
        for (StructureBlockInfo info : blocks.values()) {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", info.pos().asLong());
            block.put("State", NbtUtils.writeBlockState(info.state()));
            if (info.nbt() != null)
                block.put("Data", info.nbt());
            list.add(block);
        }
        tag.put("Blocks", list);
        ListTag seatList = new ListTag();
        seats.forEach(seat -> seatList.add(LongTag.valueOf(seat.asLong())));
        tag.put("Seats", seatList);
        CompoundTag mapping = new CompoundTag();
        seatMapping.forEach((uuid, index) -> mapping.putInt(uuid.toString(), index));
        tag.put("SeatMapping", mapping);
        ListTag box = new ListTag();
        for (double d : new double[] {bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ})
            box.add(net.minecraft.nbt.DoubleTag.valueOf(d));
        tag.put("Bounds", box);
        return tag;
    }

    public void readNBT(Level world, CompoundTag tag, boolean spawnData) {
        anchor = BlockPos.of(tag.getLong("Anchor"));
        blocks.clear();
        for (Tag t : tag.getList("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) t;
            BlockPos pos = BlockPos.of(block.getLong("Pos"));
            BlockState state = NbtUtils.readBlockState(world.holderLookup(Registries.BLOCK), block.getCompound("State"));
            blocks.put(pos, new StructureBlockInfo(pos, state, block.contains("Data") ? block.getCompound("Data") : null));
        }
        seats.clear();
        for (Tag t : tag.getList("Seats", Tag.TAG_LONG))
            seats.add(BlockPos.of(((LongTag) t).getAsLong()));
        seatMapping.clear();
        CompoundTag mapping = tag.getCompound("SeatMapping");
        for (String key : mapping.getAllKeys())
            seatMapping.put(UUID.fromString(key), mapping.getInt(key));
        ListTag box = tag.getList("Bounds", Tag.TAG_DOUBLE);
        bounds = box.size() == 6 ? new AABB(box.getDouble(0), box.getDouble(1), box.getDouble(2), box.getDouble(3), box.getDouble(4), box.getDouble(5))
                : new AABB(BlockPos.ZERO);
        startMoving(world);
    }

    @SuppressWarnings("unchecked")
    private static Registry<ContraptionType> types() {
        Registry<ContraptionType> registry = (Registry<ContraptionType>) BuiltInRegistries.REGISTRY.get(CreateRegistries.CONTRAPTION_TYPE.location());
        if (registry == null)
            throw new IllegalStateException("No contraption type registry");
        return registry;
    }

    /** A contraption of the saved type, read from {@code tag}. */
    public static Contraption fromNBT(Level world, CompoundTag tag, boolean spawnData) {
        ContraptionType type = types().get(ResourceLocation.tryParse(tag.getString("Type")));
        if (type == null)
            throw new IllegalArgumentException("Unknown contraption type " + tag.getString("Type"));
        Contraption contraption = type.factory.get();
        contraption.readNBT(world, tag, spawnData);
        return contraption;
    }
}
