/*
 * Converts Medici ticket data into Fares types, reading a stack's venue and checking a rider's
 * tickets against a line's venues. Both methods are reached only once ticket support is confirmed.
 */
package com.obnolor.cablecars.compat.medici;

import de.benkl.medici.api.Admission;
import de.benkl.medici.api.MediciTickets;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Calls into Medici's ticket API; only reached through {@link Fares} once {@link Fares#tickets()} holds.
 */
final class MediciTicketing {

    /** The source named to Medici when a gondola admits a rider. */
    static final String SOURCE = "cablecars:gondola";

    /** The venue the ticket is for, or {@code null} if the stack is no ticket. */
    static @Nullable Fares.Venue venueOf(ItemStack stack) {
        // An empty result means the stack is not a ticket, and is returned as null.
        return MediciTickets.read(stack)
                .map(t -> new Fares.Venue(t.venue(), t.venueName()))
                .orElse(null);
    }

    /** Checks the player's tickets against the line's venues. */
    static Fares.Shown admit(ServerPlayer player, Set<UUID> venues, BlockPos at, String venueNames) {
        // Passes the line's venue ids and the cable centre position to Medici, naming SOURCE as
        // the admitting source.
        Admission admission = MediciTickets.admit(player, venues, at, SOURCE);
        Fares.TicketOutcome outcome = switch (admission.result()) {
            case ADMITTED -> Fares.TicketOutcome.ADMITTED;
            case REFUSED -> Fares.TicketOutcome.REFUSED;
            // Any result other than admitted or refused becomes NO_VALID_TICKET, which lets board
            // fall back to charging the fare.
            default -> Fares.TicketOutcome.NO_VALID_TICKET;
        };
        // Medici builds the message, given the comma-separated venue names to include.
        return new Fares.Shown(outcome, admission.message(venueNames));
    }

    private MediciTicketing() {}
}
