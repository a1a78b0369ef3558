/*
 * Passes straight through to Medici's treasury, houses and API version, and is reached only by way
 * of Fares. charge routes each fare through one shared purse. It charges the rider into the purse,
 * withdraws the same amount back out, and turns it into coins for the line's till. Any part the
 * coins cannot represent is deposited back into the purse.
 */
package com.obnolor.cablecars.compat.medici;

import com.mojang.logging.LogUtils;

import de.benkl.medici.api.ChargeResult;
import de.benkl.medici.api.MediciApi;
import de.benkl.medici.api.MediciHouses;
import de.benkl.medici.api.MediciTreasury;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Direct calls into Medici's treasury; only reached through {@link Fares} when Medici is loaded.
 */
final class MediciFares {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The purse fares are charged into. */
    static final String PURSE = "cablecars:fares";

    /**
     * Reason attached when a rider is charged into the purse.
     */
    static final String REASON_FARE = "cablecars:fare";
    /** Reason given when moving money between the purse and the till. */
    static final String REASON_TILL = "cablecars:till";

    static boolean isCoin(ItemStack stack) {
        return MediciTreasury.isCoin(stack);
    }

    static long value(ItemStack stack) {
        return MediciTreasury.value(stack);
    }

    static String format(long pennies) {
        return MediciTreasury.format(pennies);
    }

    static long wallet(Player player) {
        return MediciTreasury.wallet(player);
    }

    /** Whether the player belongs to the same Medici house as the line's owner. */
    static boolean sameHouse(ServerPlayer player, UUID owner, String ownerName) {
        // Two players share a house when Medici returns equal houses for both. An empty owner name
        // is passed on as null.
        return MediciHouses.of(player).equals(
                MediciHouses.of(player.server, owner, ownerName.isEmpty() ? null : ownerName));
    }

    /** Tickets need Medici API version 3 or later. */
    static boolean hasTickets() {
        return MediciApi.apiVersion() >= 3;
    }

    /**
     * Charges the fare into the purse, then withdraws it again as coins for the till. Any value the coins
     * cannot represent is put back into the purse.
     */
    static Fares.Charge charge(ServerPlayer player, long fare) {
        // The purse is registered on every charge, so it is in place before tryCharge pays into
        // it.
        MediciTreasury.registerPurse(PURSE);

        ChargeResult result = MediciTreasury.tryCharge(player, PURSE, fare, REASON_FARE);
        switch (result) {
            case PAID -> {
                long taken = MediciTreasury.withdraw(player.server, PURSE, fare, REASON_TILL);
                if (taken != fare) {
                    // Should not happen after PAID; carry on with what was actually taken.
                    LOGGER.warn("Medici's {} purse gave back {} of a {} fare", PURSE, taken, fare);
                }

                // For example, if taken is 25 and the coins come to 20, the missing 5 goes back
                // into the purse.
                List<ItemStack> coins = MediciTreasury.coins(taken);
                long given = 0;
                for (ItemStack coin : coins) given += MediciTreasury.value(coin);
                if (given < taken) {
                    // Put back the remainder the coins could not cover.
                    MediciTreasury.deposit(player.server, PURSE, taken - given, REASON_TILL);
                }
                return new Fares.Charge(Fares.ChargeOutcome.PAID, coins);
            }
            case CANT_AFFORD -> { return new Fares.Charge(Fares.ChargeOutcome.CANT_AFFORD, List.of()); }
            // Any other charge result is reported to Fares as REFUSED.
            default -> { return new Fares.Charge(Fares.ChargeOutcome.REFUSED, List.of()); }
        }
    }

    private MediciFares() {}
}
