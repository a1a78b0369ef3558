// Stand-in for NeoForge: forces chunks on behalf of entities, kept in the level's saved data, and checks the tickets when a level loads.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public final class TicketController {
    static final Set<TicketController> REGISTERED = new CopyOnWriteArraySet<>();

    private final ResourceLocation id;
    private final @Nullable LoadingValidationCallback callback;

    public TicketController(ResourceLocation id, @Nullable LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    /**
     * Adds or removes a ticket of {@code owner} for the chunk; returns whether anything changed.
     * Throws if the controller was not registered through {@link RegisterTicketControllersEvent}.
     */
    public synchronized boolean forceChunk(ServerLevel level, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!REGISTERED.contains(this)) throw new IllegalStateException("ticket controller " + id + " is not registered");
        Forced forced = Forced.of(level);
        Map<UUID, TicketSet> byOwner = forced.of(id);
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (add) {
            if (!byOwner.computeIfAbsent(owner.getUUID(), u -> new TicketSet()).of(ticking).add(chunk)) return false;
        } else {
            TicketSet set = byOwner.get(owner.getUUID());
            if (set == null || !set.of(ticking).remove(chunk)) return false;
            if (set.nonTicking().isEmpty() && set.ticking().isEmpty()) byOwner.remove(owner.getUUID());
        }
        forced.setDirty();
        return true;
    }

    /** The tickets this controller holds in the level, by owner (a copy). */
    public synchronized Map<UUID, TicketSet> getTickets(ServerLevel level) {
        return Map.copyOf(Forced.of(level).of(id));
    }

    /** Runs every registered controller's validation callback on the tickets saved for a level that has just loaded. */
    public static void levelLoaded(ServerLevel level) {
        Forced forced = Forced.of(level);
        for (TicketController c : REGISTERED) {
            if (c.callback == null) continue;
            synchronized (c) {
                c.callback.validateTickets(level, new TicketHelper(forced.of(c.id)));
            }
        }
        forced.setDirty();
    }

    /** The level's forced chunks as saved data: per controller id, per owner. */
    private static final class Forced extends SavedData {
        private final Map<ResourceLocation, Map<UUID, TicketSet>> byController = new HashMap<>();

        static Forced of(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(new Factory<>(Forced::new, Forced::load, null), "chunks");
        }

        Map<UUID, TicketSet> of(ResourceLocation controller) {
            return byController.computeIfAbsent(controller, c -> new HashMap<>());
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            byController.forEach((controller, owners) -> {
                CompoundTag byOwner = new CompoundTag();
                owners.forEach((owner, set) -> {
                    CompoundTag chunks = new CompoundTag();
                    chunks.put("NonTicking", new LongArrayTag(List.copyOf(set.nonTicking())));
                    chunks.put("Ticking", new LongArrayTag(List.copyOf(set.ticking())));
                    byOwner.put(owner.toString(), chunks);
                });
                tag.put(controller.toString(), byOwner);
            });
            return tag;
        }

        static Forced load(CompoundTag tag, HolderLookup.Provider registries) {
            Forced forced = new Forced();
            for (String controller : tag.getAllKeys()) {
                CompoundTag byOwner = tag.getCompound(controller);
                for (String owner : byOwner.getAllKeys()) {
                    TicketSet set = new TicketSet();
                    for (long chunk : byOwner.getCompound(owner).getLongArray("NonTicking")) set.nonTicking().add(chunk);
                    for (long chunk : byOwner.getCompound(owner).getLongArray("Ticking")) set.ticking().add(chunk);
                    forced.of(ResourceLocation.parse(controller)).put(UUID.fromString(owner), set);
                }
            }
            return forced;
        }
    }

    /** The chunks (as {@link ChunkPos#asLong} keys) one owner forces, without and with ticking. */
    public record TicketSet(Set<Long> nonTicking, Set<Long> ticking) {
        TicketSet() {
            this(new HashSet<>(), new HashSet<>());
        }

        Set<Long> of(boolean isTicking) {
            return isTicking ? ticking : nonTicking;
        }
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }
}
