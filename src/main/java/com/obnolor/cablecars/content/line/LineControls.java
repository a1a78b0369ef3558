/*
 * Handles shift-right-click with a clock on any block of a cable wheel: it finds the wheel centre,
 * cancels the normal interaction on both sides, and does the rest on the server only. A player who
 * cannot manage the line sees its current dwell or a no-owner message; a manager steps the dwell
 * to the next value under the configured cap, which is stored through CableLineManager, followed
 * by lineChanged and a click sound. nextDwell and dwellText are public.
 */
package com.obnolor.cablecars.content.line;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.wheel.CableWheelBlock;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Clock controls on cable wheels: shift-right-click cycles the line's station dwell. */
public final class LineControls {
    /**
     * Seconds, ascending; nextDwell takes the first entry above the current value, so the order
     * matters.
     */
    static final int[] DWELL_STEPS = {0, 2, 5, 10, 15, 20, 30, 45, 60};

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only shift-right-click with a clock on a wheel is handled.
        if (!event.getEntity().isShiftKeyDown() || !event.getItemStack().is(Items.CLOCK))
            return;
        Level level = event.getLevel();
        BlockPos center = CableWheelBlock.findCenter(level, event.getPos());
        if (center == null)
            return;
        // Cancelled on client and server alike once a wheel is hit, so neither runs the normal
        // interaction; only the server goes on past the pattern checks.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(level instanceof ServerLevel world)
                || !(level.getBlockEntity(center) instanceof CableWheelBlockEntity wheel))
            return;
        CableLineManager.Line line = wheel.getLine();
        if (line == null) {
            player.displayClientMessage(Component.translatable("cablecars.goggles.no_rope").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (!Fares.canManage(player, line)) {
            player.displayClientMessage(line.owner() == null
                    ? Component.translatable("cablecars.line.no_owner").withStyle(ChatFormatting.RED)
                    : dwellText(line.dwellTicks() / 20).withStyle(ChatFormatting.GOLD), true);
            return;
        }
        int cap = CCConfig.MAX_STATION_DWELL.get();
        if (cap <= 0) { // a cap of zero disables dwell on this server
            player.displayClientMessage(Component.translatable("cablecars.dwell.off_on_server").withStyle(ChatFormatting.RED), true);
            return;
        }
        // Steps from the current value within the cap; a value above a lowered cap falls back to
        // 0.
        int next = nextDwell(line.dwell(), cap);
        CableLineManager.get(world).setDwell(line, next);
        CableWheelBlockEntity.lineChanged(world, line);
        player.displayClientMessage(dwellText(next).withStyle(ChatFormatting.GOLD), true);
        level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.4f, 1.4f);
    }

    /** Next dwell step above {@code current} within {@code max}; then {@code max} itself, then off. */
    public static int nextDwell(int current, int max) {
        // Examples: current 10, max 25 gives 15; current 20, max 25 finds no step and gives 25;
        // current 25, max 25 gives 0; current 5, max 7 gives 7.
        for (int step : DWELL_STEPS)
            if (step > current && step <= max) return step;
        return current < max ? max : 0;
    }

    public static MutableComponent dwellText(int seconds) {
        return seconds > 0 ? Component.translatable("cablecars.dwell.set", seconds)
                : Component.translatable("cablecars.dwell.none");
    }

    private LineControls() {}
}
