// Stand-in for Medici: reads ticket items and admits a player who carries a valid ticket, punching single ones.
package de.benkl.medici.api;

import de.benkl.medici.Medici;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class MediciTickets {
    private MediciTickets() {
    }

    /** The ticket data of the stack, punched or not; empty for anything that is no ticket. */
    public static Optional<Ticket> read(ItemStack stack) {
        return stack.isEmpty() ? Optional.empty() : Optional.ofNullable(stack.get(Medici.TICKET_DATA.get()));
    }

    /**
     * Looks through the whole inventory for a ticket to one of the venues: a day ticket already in use
     * first, then a fresh day ticket, then a single one. A single ticket (or a day ticket's first ride) is
     * punched, one off its stack. Never takes coins.
     */
    public static Admission admit(ServerPlayer player, Set<UUID> venues, BlockPos at, String source) {
        if (venues.isEmpty()) return new Admission(Admission.Result.REFUSED, null);
        Inventory inventory = player.getInventory();
        int best = -1, bestRank = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            Ticket ticket = read(inventory.getItem(slot)).filter(t -> t.admitsTo(venues)).orElse(null);
            if (ticket == null) continue;
            int rank = ticket.kind() == Ticket.Kind.SINGLE ? 1 : ticket.punched() ? 3 : 2;
            if (rank > bestRank) {
                best = slot;
                bestRank = rank;
            }
        }
        if (best < 0) return new Admission(Admission.Result.NO_VALID_TICKET, null);

        ItemStack stack = inventory.getItem(best);
        Ticket ticket = read(stack).orElseThrow();
        if (!ticket.punched()) {
            if (stack.getCount() == 1) {
                stack.set(Medici.TICKET_DATA.get(), ticket.punch());
            } else {
                ItemStack one = stack.split(1);
                one.set(Medici.TICKET_DATA.get(), ticket.punch());
                inventory.placeItemBackInInventory(one);
            }
        }
        return new Admission(Admission.Result.ADMITTED, ticket);
    }
}
