// Stand-in for Medici: the outcome of showing tickets at a venue's gate, and the message for the player.
package de.benkl.medici.api;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public record Admission(Result result, @Nullable Ticket ticket) {
    public enum Result {
        ADMITTED,
        /** No ticket for the venues, or only used single ones. */
        NO_VALID_TICKET,
        /** Nothing to admit to: no venue was given. */
        REFUSED
    }

    /** What to tell the player; {@code venueNames} names the venues asked for. */
    public @Nullable Component message(String venueNames) {
        return switch (result) {
            case ADMITTED -> Component.literal((ticket.kind() == Ticket.Kind.DAY ? "Day ticket for " : "Ticket punched for ")
                    + ticket.venueName());
            case NO_VALID_TICKET -> Component.literal("You need a ticket for " + venueNames);
            case REFUSED -> Component.literal("Admission refused");
        };
    }
}
