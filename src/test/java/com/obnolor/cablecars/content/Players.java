/*
 * Test helpers that put a real ServerPlayer into a level, act through the server's own entry
 * points and read back what followed. Each action first puts the given stack in the main hand, so
 * the call works with that stack. The read-back side turns components into plain strings, so a
 * test can compare the last message shown with the text of a translation key and its arguments.
 */
package com.obnolor.cablecars.content;

import com.mojang.authlib.GameProfile;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.registry.CCRegistries;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Real players for the gondola tests: clicks as the game hands them on, what they were shown and earned. */
final class Players {
    /**
     * Each call makes a distinct player with a random UUID; the game mode is set before the player
     * is added to the level.
     */
    static ServerPlayer join(ServerLevel level, GameType mode) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "player"), ClientInformation.createDefault());
        player.setGameMode(mode);
        level.addNewPlayer(player);
        return player;
    }

    static void useOn(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The block is hit at its centre on its top face, and the hit is not from inside the
        // block.
        player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** A click on the gondola's first base block, as Create hands a click on a contraption to it. */
    static void click(GondolaEntity gondola, ServerPlayer player, boolean sneak, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(sneak);
        // BlockPos.ZERO is the position given within the contraption, and UP is the face; sneak is
        // set on the player only around this call.
        gondola.handlePlayerInteraction(player, BlockPos.ZERO, Direction.UP, InteractionHand.MAIN_HAND);
        // Reset even when sneak was false, so each later action starts unsneaked.
        player.setShiftKeyDown(false);
    }

    static List<? extends GondolaEntity> gondolas(ServerLevel level) {
        // The filter accepts every entity of the gondola type, so gondolas in any state are
        // returned.
        return level.getEntities(CCRegistries.GONDOLA.get(), e -> true);
    }

    static boolean earned(ServerPlayer player, String advancement) {
        // Looks the advancement up on the server by the id CCAdvancements builds from the short
        // name, then asks the player's progress whether it is complete; getOrStartProgress starts
        // tracking that is not there yet, so an unearned advancement reads false.
        return player.getAdvancements().getOrStartProgress(player.server.getAdvancements().get(CCAdvancements.id(advancement))).isDone();
    }

    static String last(ServerPlayer player) {
        List<ServerPlayer.Message> shown = player.shownMessages();
        // Gives "" when nothing has been shown, else the plain text of the newest message.
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1).text().getString();
    }

    static String text(String key, Object... args) {
        // Resolves the key with its arguments to a plain string, the same form last() returns.
        return Component.translatable(key, args).getString();
    }

    private Players() {}
}
