// Stand-in for NeoForge: the tickets one controller holds in a level, handed to its validation callback.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Map;
import java.util.UUID;

public class TicketHelper {
    private final Map<UUID, TicketController.TicketSet> entityTickets;

    TicketHelper(Map<UUID, TicketController.TicketSet> entityTickets) {
        this.entityTickets = entityTickets;
    }

    /** Chunks forced per owning entity. */
    public Map<UUID, TicketController.TicketSet> getEntityTickets() {
        return java.util.Collections.unmodifiableMap(entityTickets);
    }

    public void removeAllTickets(UUID owner) {
        entityTickets.remove(owner);
    }
}
