// Stand-in for NeoForge: forces chunks on behalf of entities, per level, and checks the tickets when a level loads.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

public final class TicketController {
    static final Set<TicketController> REGISTERED = new CopyOnWriteArraySet<>();

    private final ResourceLocation id;
    private final @Nullable LoadingValidationCallback callback;
    private final Map<ServerLevel, Map<UUID, TicketSet>> tickets = new WeakHashMap<>();

    public TicketController(ResourceLocation id, @Nullable LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public TicketController(ResourceLocation id) {
        this(id, null);
    }

    public ResourceLocation id() {
        return id;
    }

    /**
     * Adds or removes a ticket of {@code owner} for the chunk; returns whether anything changed.
     * Throws if the controller was not registered through {@link RegisterTicketControllersEvent}.
     */
    public synchronized boolean forceChunk(ServerLevel level, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!REGISTERED.contains(this)) throw new IllegalStateException("ticket controller " + id + " is not registered");
        Map<UUID, TicketSet> byOwner = tickets.computeIfAbsent(level, l -> new HashMap<>());
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (add) return byOwner.computeIfAbsent(owner.getUUID(), u -> new TicketSet()).of(ticking).add(chunk);
        TicketSet set = byOwner.get(owner.getUUID());
        if (set == null || !set.of(ticking).remove(chunk)) return false;
        if (set.nonTicking().isEmpty() && set.ticking().isEmpty()) byOwner.remove(owner.getUUID());
        return true;
    }

    /** The tickets this controller holds in the level, by owner (a copy). */
    public synchronized Map<UUID, TicketSet> getTickets(ServerLevel level) {
        return Map.copyOf(tickets.getOrDefault(level, Map.of()));
    }

    /** Runs every registered controller's validation callback for a level that has just loaded. */
    public static void levelLoaded(ServerLevel level) {
        for (TicketController c : REGISTERED) {
            if (c.callback == null) continue;
            synchronized (c) {
                c.callback.validateTickets(level, new TicketHelper(c.tickets.computeIfAbsent(level, l -> new HashMap<>())));
            }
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
