// Stand-in for Minecraft: a world: sparse block states, block entities, entities, scheduled block ticks, neighbour updates and light.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** The order in which neighbours hear of a change through neighborChanged. */
    private static final Direction[] NEIGHBOUR_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    /** Every block that is not air, by packed position. */
    private final Map<Long, BlockState> blocks = new HashMap<>();
    /** The heights of the non-air blocks of each column, by packed x and z. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    /** Positions of blocks that give off light. */
    private final Set<Long> emitters = new HashSet<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final PriorityQueue<ScheduledTick> blockTicks = new PriorityQueue<>();
    private final Set<ScheduledTick> scheduled = new HashSet<>();
    private long tickOrder;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract RegistryAccess registryAccess();

    public abstract List<? extends Player> players();

    @Nullable
    public abstract MinecraftServer getServer();

    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registryAccess().<T>registryOrThrow(key).asLookup();
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The overworld's build height: y from -64 up to 319. */
    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < -64 || pos.getY() >= 320;
    }

    /** Every chunk of this world is loaded; only positions above or below the build height are not. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    // --- blocks ---------------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Puts the state in place: the old block hears onRemove (its block entity goes unless the block stays),
     * the new one onPlace and gets its block entity; then, by the flags, the neighbours hear neighborChanged
     * (UPDATE_NEIGHBORS) and updateShape (unless UPDATE_KNOWN_SHAPE). Setting the same state does nothing.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        // Only the block map, the column heights and the emitter set change here; Minecraft also
        // updates heightmaps, the light engine and points of interest.
        store(pos, state);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity() && getBlockState(pos) == state) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null && !blockEntity.isValidBlockState(state)) {
                removeBlockEntity(pos);
                blockEntity = null;
            }
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) setBlockEntity(blockEntity);
            } else {
                blockEntity.setBlockState(state);
            }
        }
        if (getBlockState(pos) != state) return true;
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        // Beyond the six neighbours, Minecraft also updates comparators next to a block with an
        // analog output signal; this stub never does.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        // Minecraft also calls updateIndirectNeighbourShapes on the old and the new state here,
        // which diagonal links such as redstone wire depend on; this stub skips it.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0)
            state.updateNeighbourShapes(this, pos, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        return true;
    }

    private void store(BlockPos pos, BlockState state) {
        long key = pos.asLong();
        long column = ChunkPos.asLong(pos.getX(), pos.getZ());
        if (state.isAir()) {
            blocks.remove(key);
            TreeSet<Integer> heights = columns.get(column);
            if (heights != null && heights.remove(pos.getY()) && heights.isEmpty()) columns.remove(column);
        } else {
            blocks.put(key, state);
            columns.computeIfAbsent(column, c -> new TreeSet<>()).add(pos.getY());
        }
        if (state.getLightEmission() > 0) emitters.add(key);
        else emitters.remove(key);
    }

    /** Breaks the block, dropping what its loot table gives when asked to. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, entity, ItemStack.EMPTY);
        }
        // This always leaves air, where Minecraft leaves the block's fluid, such as water after a
        // waterlogged block, and also plays the break particles and sound.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Each neighborChanged runs at once and nests directly, where Minecraft queues neighbour
        // updates and cuts long chains off at a limit.
        for (Direction direction : NEIGHBOUR_ORDER) neighborChanged(pos.relative(direction), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
    }

    /** Would tell clients of the change; there are none here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // --- scheduled block ticks ------------------------------------------------------------------

    /** Runs the block's tick after the delay, unless one is already waiting for this block here. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick tick = new ScheduledTick(pos.immutable(), block, gameTime + delay, tickOrder++);
        if (scheduled.add(tick)) blockTicks.add(tick);
    }

    protected void runBlockTicks() {
        // Every due tick runs here, ordered by time and then by scheduling order; Minecraft also
        // sorts by tick priority and runs at most 65536 of them per game tick.
        while (!blockTicks.isEmpty() && blockTicks.peek().time() <= gameTime) {
            ScheduledTick tick = blockTicks.poll();
            scheduled.remove(tick);
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block()) && this instanceof ServerLevel server) state.tick(server, tick.pos(), random);
        }
    }

    /** A block tick waiting for its time; two are the same when they are for the same block at the same place. */
    private record ScheduledTick(BlockPos pos, Block block, long time, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick other) {
            return time != other.time ? Long.compare(time, other.time) : Long.compare(order, other.order);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ScheduledTick t && t.pos.equals(pos) && t.block == block;
        }

        @Override
        public int hashCode() {
            return pos.hashCode() * 31 + System.identityHashCode(block);
        }
    }

    // --- block entities -------------------------------------------------------------------------

    /** The block entity here; one the block needs but lacks is made on the spot. */
    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && blockEntity.isRemoved()) {
            blockEntities.remove(pos);
            blockEntity = null;
        }
        if (blockEntity == null && !isClientSide) {
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                blockEntity = entityBlock.newBlockEntity(pos.immutable(), state);
                if (blockEntity != null) setBlockEntity(blockEntity);
            }
        }
        return blockEntity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        freshBlockEntities.add(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) blockEntity.setRemoved();
    }

    /** The block entities in one chunk column, by position. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> result = new LinkedHashMap<>();
        blockEntities.forEach((pos, be) -> {
            if (pos.getX() >> 4 == chunk.x && pos.getZ() >> 4 == chunk.z && !be.isRemoved()) result.put(pos, be);
        });
        return result;
    }

    /** Runs onLoad for block entities new since the last tick, then every ticker the blocks give. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> fresh = List.copyOf(freshBlockEntities);
        freshBlockEntities.clear();
        fresh.forEach(be -> {
            if (!be.isRemoved()) be.onLoad();
        });
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved() || blockEntity.getLevel() != this) continue;
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (!blockEntity.getType().isValid(state)) continue;
            BlockEntityTicker ticker = state.getTicker(this, blockEntity.getType());
            if (ticker != null) ticker.tick(this, pos, state, blockEntity);
        }
    }

    // --- entities -------------------------------------------------------------------------------

    public boolean addFreshEntity(Entity entity) {
        // Only an entity that List.contains already finds is refused; Minecraft refuses any entity
        // whose UUID is already present.
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Ticks every entity that rides nothing; riders are ticked by their vehicle. */
    protected void tickEntities() {
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) continue;
            Entity vehicle = entity.getVehicle();
            if (vehicle != null && !vehicle.isRemoved() && vehicle.hasPassenger(entity)) continue;
            tickEntity(entity);
        }
        entities.removeIf(Entity::isRemoved);
    }

    private void tickEntity(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        // Only direct passengers are ticked; Minecraft goes on to tick each passenger's own
        // passengers, which here are never ticked because tickEntities skips them for having a
        // vehicle. Minecraft also makes a passenger whose vehicle no longer matches stop riding,
        // where this stub only skips it.
        for (Entity passenger : List.copyOf(entity.getPassengers())) {
            if (passenger.isRemoved() || passenger.getVehicle() != entity) continue;
            passenger.setOldPosAndRot();
            passenger.tickCount++;
            passenger.rideTick();
        }
    }

    /** All entities of this level that are not removed. */
    public List<Entity> getAllEntities() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.forClass(type), box, predicate);
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities) {
            T cast = entity.isRemoved() ? null : test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(box) && predicate.test(cast)) result.add(cast);
        }
        return result;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntities(EntityTypeTest.forClass(Entity.class), box, e -> e != except && predicate.test(e));
    }

    // --- light ----------------------------------------------------------------------------------

    /**
     * Light spreads from its sources and loses one level a block, passing any block that is not solid.
     * Sky light comes straight down a column at full strength, is stopped by a solid block or by a block
     * whose light-occluding shape covers its top or bottom face, and is weakened by getLightBlock.
     */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light here loses exactly one level per block through anything that is not solid;
        // in Minecraft each step costs the light block value of the block entered when that is
        // more than one, and partial shapes can stop it.
        if (layer == LightLayer.BLOCK && emitters.stream().noneMatch(e -> BlockPos.of(e).distManhattan(pos) <= 15)) return 0;
        if (getBlockState(pos).isSolidRender(this, pos)) return layer == LightLayer.BLOCK ? getLightEmission(pos) : 0;
        int best = 0;
        Set<Long> seen = new HashSet<>(List.of(pos.asLong()));
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>(List.of(pos.immutable()));
        for (int distance = 0; distance <= 15 && !frontier.isEmpty() && 15 - distance > best; distance++) {
            ArrayDeque<BlockPos> next = new ArrayDeque<>();
            for (BlockPos at : frontier) {
                int source = layer == LightLayer.SKY ? skyFromAbove(at) : getLightEmission(at);
                best = Math.max(best, source - distance);
                for (Direction direction : Direction.values()) {
                    BlockPos near = at.relative(direction);
                    if (!isOutsideBuildHeight(near) && seen.add(near.asLong()) && !getBlockState(near).isSolidRender(this, near))
                        next.add(near);
                }
            }
            frontier = next;
        }
        return best;
    }

    private int skyFromAbove(BlockPos pos) {
        BlockState here = getBlockState(pos);
        if (stopsLight(here, pos, Direction.UP)) return 0;
        TreeSet<Integer> heights = columns.get(ChunkPos.asLong(pos.getX(), pos.getZ()));
        int light = 15;
        if (heights != null) {
            for (int y : heights.tailSet(pos.getY(), false)) {
                BlockPos above = new BlockPos(pos.getX(), y, pos.getZ());
                BlockState state = getBlockState(above);
                if (state.isSolidRender(this, above) || stopsLight(state, above, Direction.UP) || stopsLight(state, above, Direction.DOWN)) return 0;
                light -= state.getLightBlock(this, above);
                if (light <= 0) return 0;
            }
        }
        return light;
    }

    private boolean stopsLight(BlockState state, BlockPos pos, Direction face) {
        return state.canOcclude() && state.useShapeForLightOcclusion() && Block.isFaceFull(state.getOcclusionShape(this, pos), face);
    }

    // --- sounds (not played here) ---------------------------------------------------------------

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
