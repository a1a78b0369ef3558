/*
 * Stands between the cable-car code and Medici. Each call that needs Medici first checks LOADED
 * before touching MediciFares or MediciTicketing, and otherwise falls back to 0, false, null, or
 * the amount with a "P" suffix. Besides coin and ticket queries, it decides who may manage a line.
 * In board it decides whether a rider gets aboard: free riders first, then a ticket through
 * MediciTicketing, then a charge through MediciFares whose coins go into the line's till. The
 * package-private enums and records carry results back from the Medici-facing classes without
 * exposing Medici types.
 */
package com.obnolor.cablecars.compat.medici;

import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Fare logic that is safe to call without Medici: every call into Medici goes through here and is
 * skipped when Medici is not loaded.
 */
public final class Fares {

    /** Medici's mod id. */
    public static final String MEDICI = "medici";

    /**
     * Evaluated once when the class initialises, so every later check is just a field read.
     */
    private static final boolean LOADED = ModList.get().isLoaded(MEDICI);

    /** Whether Medici is loaded. */
    public static boolean enabled() {
        return LOADED;
    }

    public static boolean isCoin(ItemStack stack) {
        // An empty stack is never a coin, and Medici is not asked about it.
        return LOADED && !stack.isEmpty() && MediciFares.isCoin(stack);
    }

    public static long value(List<ItemStack> coins) {
        // Without Medici every list sums to 0, so a collection then reports a total of 0.
        if (!LOADED) return 0;
        long total = 0;
        for (ItemStack coin : coins) total += MediciFares.value(coin);
        return total;
    }

    public static long value(ItemStack coin) {
        return LOADED ? MediciFares.value(coin) : 0;
    }

    public static String format(long pennies) {
        // Without Medici, 125 pennies formats as "125P".
        return LOADED ? MediciFares.format(pennies) : pennies + "P";
    }

    public static long wallet(Player player) {
        return LOADED ? MediciFares.wallet(player) : 0;
    }

    /**
     * Operators, the line's owner and members of the owner's Medici house may manage a line.
     */
    public static boolean canManage(ServerPlayer player, CableLineManager.Line line) {
        // Permission level 2 lets operators manage any line, including one with no owner.
        if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return true;
        UUID owner = line.owner();
        if (owner == null) return false;
        if (owner.equals(player.getUUID())) return true;
        // House membership is checked only for a non-owner, and only while Medici is loaded.
        return LOADED && MediciFares.sameHouse(player, owner, line.ownerName());
    }

    // region ─── Tickets ─────────────────────────────────────────────────────────

    /** A ticket's venue as plain data, free of Medici types. */
    public record Venue(UUID id, String name) {}

    /** Whether the loaded Medici supports tickets. */
    public static boolean tickets() {
        return LOADED && MediciFares.hasTickets();
    }

    /** The venue of a ticket stack, or {@code null}. */
    public static @Nullable Venue venueOf(ItemStack stack) {
        // Returns null whenever tickets are unsupported, so no stack is read as a ticket then.
        return tickets() && !stack.isEmpty() ? MediciTicketing.venueOf(stack) : null;
    }

    /** Whether boarding the line asks for a fare or a ticket. */
    public static boolean charges(CableLineManager.Line line) {
        // For example, a line with fare 0 and linked venues does not charge while tickets() is
        // false, so it rides free.
        return LOADED && (line.fare() > 0 || (tickets() && !line.venues().isEmpty()));
    }

    /** The linked venues' names, comma-separated. */
    public static String venueNames(CableLineManager.Line line) {
        // Joins the names stored as the venue map's values, in that map's iteration order.
        return String.join(", ", line.venues().values());
    }

    /** How a rider got aboard, or that they were turned back. */
    public enum Pass {
        /** Nothing to pay: a free line, creative mode, or a manager of the line. */
        FREE,
        /** Admitted with a ticket for a linked venue. */
        TICKET,
        /** Fare charged and added to the till. */
        PAID,
        /** Turned back. */
        REFUSED
    }

    /** The verdict together with the message to show. */
    public record Boarding(Pass pass, @Nullable Component message) {
        public boolean aboard() { return pass != Pass.REFUSED; }
        public @Nullable Component message() { return message; }
    }

    /**
     * Decides whether the player may board the line. A ticket is tried first, before the fare is charged.
     */
    public static Boarding board(ServerPlayer player, CableLineManager manager, CableLineManager.Line line, BlockPos cableCenter) {
        // Creative-mode players and managers of the line ride free even on a line that charges.
        if (!charges(line) || player.getAbilities().instabuild || canManage(player, line)) {
            return new Boarding(Pass.FREE, null);
        }

        Component ticketTip = null;
        if (tickets() && !line.venues().isEmpty()) {
            Shown shown = MediciTicketing.admit(player, line.venues().keySet(), cableCenter, venueNames(line));
            switch (shown.outcome()) {
                case ADMITTED -> { return new Boarding(Pass.TICKET, shown.message()); }
                case REFUSED -> { return new Boarding(Pass.REFUSED, shown.message()); }
                // Only an admission or a refusal ends boarding here. With no valid ticket, the
                // message is kept as a tip and the fare is tried next.
                case NO_VALID_TICKET -> ticketTip = shown.message();
            }
        }

        long fare = line.fare();
        // On a ticket-only line with fare 0, a rider without a valid ticket is refused with the
        // ticket tip, which is null when there are no venues.
        if (fare <= 0) return new Boarding(Pass.REFUSED, ticketTip);

        Charge charge = MediciFares.charge(player, fare);
        return switch (charge.outcome()) {
            case PAID -> {
                // The paid coins go into the line's till.
                manager.addToTill(line, charge.coins());
                // Marks the line as changed for the wheels, since its till now holds the new
                // coins.
                CableWheelBlockEntity.lineChanged(player.serverLevel(), line);
                yield new Boarding(Pass.PAID, Component.translatable("cablecars.fare.paid", format(fare)));
            }
            case CANT_AFFORD -> new Boarding(Pass.REFUSED, ticketTip == null
                    // With linked venues, the message offers the ticket as the alternative.
                    ? Component.translatable("cablecars.fare.cant_afford", format(fare), format(wallet(player)))
                    : Component.translatable("cablecars.fare.ticket_or_fare", venueNames(line), format(fare), format(wallet(player))));
            // Any charge that is neither paid nor unaffordable is refused with the fare named.
            case REFUSED -> new Boarding(Pass.REFUSED, Component.translatable("cablecars.fare.refused", format(fare)));
        };
    }

    enum ChargeOutcome { PAID, CANT_AFFORD, REFUSED }

    /** The outcome of charging a fare and the coins taken for the till. */
    record Charge(ChargeOutcome outcome, List<ItemStack> coins) {}

    enum TicketOutcome { ADMITTED, NO_VALID_TICKET, REFUSED }

    /** The outcome of showing a ticket and the message to show. */
    record Shown(TicketOutcome outcome, Component message) {}

    private Fares() {}
}
