// Stand-in for Medici: the house (trading family) a player belongs to.
package de.benkl.medici.api;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Nothing here founds or joins houses, so every player belongs to none and stands alone in a house of
 * their own: two players share a house only when they are the same player.
 */
public final class MediciHouses {
    private MediciHouses() {
    }

    /** A house, compared by {@code equals}. */
    public record House(UUID id) {
    }

    public static House of(ServerPlayer player) {
        return of(player.server, player.getUUID(), player.getGameProfile().getName());
    }

    /** The house of the player with this id (who may be offline). */
    public static House of(MinecraftServer server, UUID player, @Nullable String name) {
        return new House(player);
    }
}
