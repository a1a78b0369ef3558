/*
 * Handles sneak-right-clicks on a cable wheel and turns the held item into an action on the
 * wheel's line: a coin sets or clears the fare, a ticket links or unlinks a venue, and an empty
 * hand hands out coins kept for the player, then collects the till for managers or shows the fare
 * to everyone else. onRightClickBlock chooses the action and cancels the event once a wheel centre
 * is found. It then works on the server only, reading the line from the block entity at that
 * centre. Every change goes through CableLineManager and is followed by
 * CableWheelBlockEntity.lineChanged, and all feedback goes through tell.
 */
package com.obnolor.cablecars.compat.medici;

import com.obnolor.cablecars.content.CCAdvancements;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.wheel.CableWheelBlock;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Shift-right-clicking a cable wheel: a coin sets the line's fare, a ticket links or unlinks its venue,
 * and an empty hand collects the till or shows the fare.
 */
public final class FareControls {

    /**
     * Runs on both client and server. Both sides classify and cancel the click in the same way,
     * but only the server reads the line or changes any state.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!player.isShiftKeyDown()) return;

        Level level = event.getLevel();
        ItemStack held = event.getItemStack();
        boolean coins = Fares.isCoin(held);
        // A coin takes priority, so a coin stack is never also read as a ticket. Without Medici
        // both checks fail, which leaves only empty-handed clicks to go further.
        Fares.Venue ticket = coins ? null : Fares.venueOf(held);

        // Without a coin or ticket, only a fully empty-handed main-hand click is handled.
        if (!coins && ticket == null && !(held.isEmpty()
                && event.getHand() == InteractionHand.MAIN_HAND
                && player.getOffhandItem().isEmpty())) return;

        // findCenter maps the clicked block to the wheel's centre. A null result means the click
        // was not on a wheel, and the event passes through untouched.
        BlockPos center = CableWheelBlock.findCenter(level, event.getPos());
        if (center == null) return;

        // From here the click is consumed, even where the wheel has no line.
        event.setCanceled(true);
        // sidedSuccess gives the result that fits each side, so client and server both treat the
        // click as handled.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));

        // The client stops here once the event is cancelled. Messages, sounds and line changes
        // come from the server alone.
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) return;
        if (!(level.getBlockEntity(center) instanceof CableWheelBlockEntity be)) return;
        CableLineManager.Line line = be.getLine();

        // An empty hand first receives any coins kept for this player.
        long kept = !coins && ticket == null ? collectKept(sp, sl) : 0L;

        if (line == null) {
            // No line on this wheel: say so, unless kept coins were just handed over.
            if (kept == 0) tell(player, Component.translatable("cablecars.goggles.no_rope").withStyle(ChatFormatting.GRAY));
            return;
        }

        if (coins) {
            setFare(sp, sl, line, Fares.value(held));
        } else if (ticket != null) {
            linkVenue(sp, sl, line, ticket);
        } else if (Fares.canManage(sp, line)) {
            collect(sp, sl, line, kept);
        } else {
            // Not a manager: show the fare instead.
            if (kept == 0) tell(player, fareText(line).withStyle(ChatFormatting.GOLD));
        }
    }

    /** Whether the player may manage the line; otherwise tells them why not. */
    private static boolean manages(ServerPlayer player, CableLineManager.Line line) {
        // Operators, owners and house members pass without a message. A refusal names the owner,
        // or says the line has no owner when owner() is null.
        if (Fares.canManage(player, line)) return true;
        tell(player, (line.owner() == null
                ? Component.translatable("cablecars.fare.no_owner")
                : Component.translatable("cablecars.fare.not_owner", line.ownerName()))
                .withStyle(ChatFormatting.RED));
        return false;
    }

    /** Linking a venue that is already linked unlinks it. */
    private static void linkVenue(ServerPlayer player, ServerLevel level, CableLineManager.Line line, Fares.Venue venue) {
        if (!manages(player, line)) return;
        // toggleVenue returns true when the venue is now linked and false when it was just
        // removed, and that choice picks the message.
        boolean linked = CableLineManager.get(level).toggleVenue(line, venue.id(), venue.name());
        CableWheelBlockEntity.lineChanged(level, line);
        tell(player, Component.translatable(linked ? "cablecars.tickets.linked" : "cablecars.tickets.unlinked", venue.name())
                        .withStyle(ChatFormatting.GOLD));
        level.playSound(null, player.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 0.6f, 1.3f);
    }

    private static void setFare(ServerPlayer player, ServerLevel level, CableLineManager.Line line, long value) {
        if (!manages(player, line)) return;

        // Offering the price already set clears the fare.
        long fare = value == line.fare() ? 0 : value;
        CableLineManager.get(level).setFare(line, fare);
        CableWheelBlockEntity.lineChanged(level, line);
        // The advancement is awarded only when a positive fare is set, never when one is cleared.
        if (fare > 0) CCAdvancements.award(player, CCAdvancements.FARE);

        tell(player, (fare > 0
                ? Component.translatable("cablecars.fare.set", Fares.format(fare))
                : Component.translatable("cablecars.fare.cleared"))
                .withStyle(ChatFormatting.GOLD));
        level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_STEP, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    private static void collect(ServerPlayer player, ServerLevel level, CableLineManager.Line line, long kept) {
        // takeTill returns the till's stacks, and give then hands exactly those to the player.
        List<ItemStack> till = CableLineManager.get(level).takeTill(line);
        // Only when both the till and the kept coins come to nothing does the click answer with
        // the fare instead of a collection.
        if (till.isEmpty() && kept == 0) {
            // An empty till still answers, with the line's fare.
            tell(player, Component.translatable("cablecars.fare.till_empty").append(" ").append(fareText(line))
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // For example, a till worth 30 plus 20 in kept coins reports 50. give hands over only the
        // till here, because the kept coins were already given by collectKept.
        long total = Fares.value(till) + kept;
        give(player, till);
        CableWheelBlockEntity.lineChanged(level, line);

        tell(player, Component.translatable("cablecars.fare.collected", Fares.format(total)).withStyle(ChatFormatting.GOLD));
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.2f);
    }

    /** Hands over the coins kept for this player and returns their value. */
    private static long collectKept(ServerPlayer player, ServerLevel level) {
        // Looks up coins by the player's UUID only, so they come out at whichever wheel the player
        // clicks.
        List<ItemStack> kept = CableLineManager.get(level).takeUnclaimed(player.getUUID());
        if (kept.isEmpty()) return 0;

        long total = Fares.value(kept);
        give(player, kept);
        tell(player, Component.translatable("cablecars.fare.collected", Fares.format(total)).withStyle(ChatFormatting.GOLD));
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.2f);
        return total;
    }

    private static void give(ServerPlayer player, List<ItemStack> coins) {
        // placeItemBackInInventory drops on the ground whatever does not fit in the inventory, so
        // no coin is lost to a full inventory.
        for (ItemStack coin : coins) player.getInventory().placeItemBackInInventory(coin);
    }

    /** The line's fare and linked venues; "free" when it has neither. */
    private static MutableComponent fareText(CableLineManager.Line line) {
        // Venues count only when ticket support is present. With no ticket support, a fare-free
        // line with venues still reads as free.
        boolean tickets = Fares.tickets() && !line.venues().isEmpty();
        // For example, a fare of 10 with two venues gives the fare text, a space and the tickets
        // text. A fare of 0 with venues gives the tickets text alone, and neither gives the free
        // text.
        MutableComponent fare = line.fare() > 0
                ? Component.translatable("cablecars.goggles.fare", Fares.format(line.fare()))
                // With only venues to show, "free" would be misleading.
                : tickets ? Component.empty() : Component.translatable("cablecars.goggles.free");
        if (tickets) {
            fare.append(line.fare() > 0 ? " " : "")
                    .append(Component.translatable("cablecars.goggles.tickets", Fares.venueNames(line)));
        }
        return fare;
    }

    /** Shown over the hotbar rather than in chat. */
    private static void tell(Player player, Component message) {
        // The true flag sends the message to the action-bar overlay.
        player.displayClientMessage(message, true);
    }

    private FareControls() {}
}
