/*
 * Turns the state of a looked-at cable block, gondola or door into tooltip lines, in two steps. On
 * the server, blockData and gondolaData pack that state into a CompoundTag. On the other side,
 * blockLines and gondolaLines read the same keys back into translated components, and doorLines
 * reads a block state directly. The two halves share only key names and units: speeds in blocks
 * per second and dwell in whole seconds. A key the data side leaves out reads back as 0, false or
 * an empty string, and several lines depend on that.
 */
package com.obnolor.cablecars.compat;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.decor.exterior.GondolaDoorBlock;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelStructuralBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a looked-at cable component reads out: the data methods gather the line's state on the
 * server into a tag, and the line methods turn such a tag into tooltip lines.
 */
public final class LineReadout {

    private LineReadout() {}

    /**
     * Data of the looked-at wheel or post and of its line; keys that don't apply are left out.
     * Speed is stored in blocks per second.
     */
    public static CompoundTag blockData(ServerLevel level, BlockPos pos, BlockState state) {
        CompoundTag tag = new CompoundTag();
        // A structural part of a wheel points to its master block, so looking at any part of the
        // wheel reads the wheel. For other blocks, wheelPos is just pos, which is why the post
        // check also uses it.
        BlockPos wheelPos = state.getBlock() instanceof CableWheelStructuralBlock
                ? CableWheelStructuralBlock.getMaster(level, pos, state) : pos;

        CableLoop loop = null;
        if (level.getBlockEntity(wheelPos) instanceof CableWheelBlockEntity wheel) {
            loop = wheel.getLoop();
            tag.putInt("Gauge", wheel.getSize().footprint());
            tag.putFloat("Rpm", Math.abs(wheel.getSpeed()));
            // Stress is calculateStressApplied scaled by the absolute speed. Example: 4 at 32 rpm
            // gives 128.
            tag.putFloat("Stress", wheel.calculateStressApplied() * Math.abs(wheel.getSpeed()));
        } else if (level.getBlockEntity(wheelPos) instanceof CablePostBlockEntity post) {
            loop = post.getLoop();
            // A post without a loop writes nothing beyond this, and the loop == null return
            // follows.
            if (loop != null) {
                int index = post.nodeIndex();
                tag.putInt("Tower", index);
                tag.putInt("Towers", loop.posts().size());
                tag.putBoolean("MidStation", loop.isMidStation(index));
            }
        }
        if (loop == null) return tag;

        CableLineManager.Line line = CableLineManager.get(level).getLine(loop.wheelA());
        // If the line found for this loop's wheel has a different shape, the block counts as
        // unlinked. Only the block keys are written, and blockLines shows the no-rope line.
        if (line == null || !line.loop().sameGeometry(loop)) return tag;

        tag.putBoolean("Linked", true);
        // Per-tick speed times 20: 0.25 per tick reads as 5.0.
        tag.putDouble("Speed", Math.abs(line.speed()) * 20);
        tag.putDouble("Length", loop.length());
        // Mid-stations are taken out of the post count. Example: 7 posts, 2 of them mid-stations,
        // give Posts 5.
        tag.putInt("Posts", loop.posts().size() - loop.midStations().size());
        tag.putInt("MidStations", loop.midStations().size());
        tag.putInt("Gondolas", line.gondolaCount());
        // Length divided by the minimum spacing, truncated. Example: a length of 100 with a
        // spacing of 8 gives 12.
        tag.putInt("Capacity", (int) (loop.length() / spacing()));
        // Truncated to whole seconds, so 30 ticks reads as 1. gondolaData rounds up instead.
        tag.putInt("Dwell", line.dwellTicks() / 20);
        tag.putString("Owner", line.ownerName());
        if (Fares.enabled()) {
            // A free line still writes an empty Fare, so blockLines can tell that fares are
            // enabled from the key alone.
            tag.putString("Fare", line.fare() > 0 ? Fares.format(line.fare()) : "");
            tag.putString("Tickets", Fares.tickets() ? Fares.venueNames(line) : "");
        }
        return tag;
    }

    /**
     * Reads the keys blockData wrote. Missing keys come back as zero, false or empty, which
     * decides which lines appear.
     */
    public static List<Component> blockLines(CompoundTag data) {
        List<Component> out = new ArrayList<>();
        if (data.contains("Gauge")) {
            // The gauge is passed twice so the translation can show it as both width and depth.
            out.add(gray("cablecars.jade.gauge", data.getInt("Gauge"), data.getInt("Gauge")));
        }
        if (data.contains("Tower")) {
            out.add(gray(data.getBoolean("MidStation") ? "cablecars.jade.mid_station" : "cablecars.jade.tower",
                    data.getInt("Tower"), data.getInt("Towers")));
        }
        // Shows the no-rope line and stops, leaving out every line-level figure, when there is no
        // loop or the line's shape differs.
        if (!data.getBoolean("Linked")) {
            out.add(Component.translatable("cablecars.jade.no_rope").withStyle(ChatFormatting.GRAY));
            return out;
        }
        // Only wheels write Rpm, so posts get the plain speed line.
        if (data.contains("Rpm")) out.add(gray("cablecars.jade.speed_rpm",
                String.format(Locale.ROOT, "%.1f", data.getDouble("Speed")),
                String.format(Locale.ROOT, "%.0f", data.getFloat("Rpm"))));
        else out.add(gray("cablecars.jade.speed", String.format(Locale.ROOT, "%.1f", data.getDouble("Speed"))));
        out.add(gray("cablecars.jade.length", Math.round(data.getDouble("Length")),
                data.getInt("Posts"), data.getInt("MidStations")));
        out.add(gray("cablecars.jade.gondolas", data.getInt("Gondolas"), data.getInt("Capacity")));
        if (data.contains("Stress") && data.getFloat("Stress") > 0) out.add(gray("cablecars.jade.stress",
                Math.round(data.getFloat("Stress"))));
        if (data.getInt("Dwell") > 0) out.add(gray("cablecars.jade.dwell", data.getInt("Dwell")));
        if (!data.getString("Owner").isEmpty()) out.add(gray("cablecars.jade.owner", data.getString("Owner")));
        if (data.contains("Fare")) {
            String fare = data.getString("Fare");
            String tickets = data.getString("Tickets");
            // A fare and tickets can both show. The free line appears only when there is neither a
            // fare nor tickets.
            if (!fare.isEmpty()) out.add(Component.translatable("cablecars.jade.fare", fare)
                    .withStyle(ChatFormatting.GOLD));
            else if (tickets.isEmpty()) out.add(Component.translatable("cablecars.jade.free")
                    .withStyle(ChatFormatting.GOLD));
            if (!tickets.isEmpty()) out.add(Component.translatable("cablecars.jade.tickets", tickets)
                    .withStyle(ChatFormatting.GOLD));
        }
        return out;
    }

    /**
     * Gathers one gondola's state. Fare is written only when fares are enabled and the line
     * charges more than zero, so gondolaLines adds a fare line just for that case.
     */
    public static CompoundTag gondolaData(GondolaEntity gondola, ServerLevel level) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("OnLine", gondola.isOnLine());
        tag.putDouble("Speed", Math.abs(gondola.getVelocity()) * 20);
        // Being in a station counts only while on the line.
        tag.putBoolean("InStation", gondola.isOnLine() && gondola.isInStation());
        // Rounded up to whole seconds.
        tag.putInt("Dwell", (gondola.getDwellTicks() + 19) / 20);
        tag.putInt("Blocks", gondola.getContraption() == null ? 0 : gondola.getContraption().getBlocks().size());
        // Counts every player in the level for whom isAboard holds.
        tag.putInt("Riders", (int) level.players().stream().filter(gondola::isAboard).count());
        CableLineManager.Line line = gondola.getLine();
        if (line != null && Fares.enabled() && line.fare() > 0) tag.putString("Fare", Fares.format(line.fare()));
        return tag;
    }

    public static List<Component> gondolaLines(CompoundTag data) {
        List<Component> out = new ArrayList<>();
        // Only one status line is shown. Off the line comes first, then a dwell of at least one
        // second, then the in-station or moving speed.
        if (!data.getBoolean("OnLine")) {
            out.add(Component.translatable("cablecars.jade.gondola.off_line").withStyle(ChatFormatting.RED));
        } else if (data.getInt("Dwell") > 0) {
            out.add(gray("cablecars.jade.gondola.dwelling", data.getInt("Dwell")));
        } else {
            out.add(gray(data.getBoolean("InStation") ? "cablecars.jade.gondola.station" : "cablecars.jade.gondola.moving",
                    String.format(Locale.ROOT, "%.1f", data.getDouble("Speed"))));
        }
        out.add(gray("cablecars.jade.gondola.size", data.getInt("Blocks"), data.getInt("Riders")));
        if (data.contains("Fare")) out.add(Component.translatable("cablecars.jade.fare", data.getString("Fare"))
                .withStyle(ChatFormatting.GOLD));
        return out;
    }

    public static List<Component> doorLines(BlockState state) {
        // 0 reads as closed and 4 as open. Every value in between reads as moving.
        int slide = state.getValue(GondolaDoorBlock.SLIDE);
        String key = slide == 0 ? "cablecars.jade.door.closed"
                : slide == GondolaDoorBlock.OPEN ? "cablecars.jade.door.open" : "cablecars.jade.door.moving";
        return List.of(Component.translatable(key).withStyle(ChatFormatting.GRAY),
                Component.translatable("cablecars.jade.door.hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Supplies the spacing used for the Capacity figure in blockData.
     */
    private static double spacing() {
        // Falls back to the default while the config isn't loaded.
        return CCConfig.SPEC.isLoaded()
                ? CCConfig.MIN_GONDOLA_SPACING.get() : CCConfig.MIN_GONDOLA_SPACING.getDefault();
    }

    /**
     * Wraps a translation key and its arguments in the gray style shared by most readout lines.
     */
    private static Component gray(String key, Object... args) {
        return Component.translatable(key, args).withStyle(ChatFormatting.GRAY);
    }
}
