/*
 * Grants this mod's advancements to players by short name. Each name resolves to an id under main/
 * and is completed through its one criterion. lineStrung decides which of the line-building
 * advancements a newly strung loop earns, from its post and mid-station counts. ALL gathers every
 * name in one list.
 */
package com.obnolor.cablecars.content;

import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.line.CableLoop;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Advancement hooks fired from gameplay; each name maps to an advancement under
 * {@code main/}.
 */
public final class CCAdvancements {
    public static final String ROOT = "root";
    public static final String STRUNG = "strung";
    public static final String OVER_THE_TOWERS = "over_the_towers";
    public static final String MID_STATION = "mid_station";
    public static final String ALL_ABOARD = "all_aboard";
    public static final String RIDE = "ride";
    public static final String HUGE_BULLWHEEL = "huge_bullwheel";
    public static final String FARE = "fare";

    public static final List<String> ALL = List.of(ROOT, STRUNG, OVER_THE_TOWERS, MID_STATION,
            ALL_ABOARD, RIDE, HUGE_BULLWHEEL, FARE);

    /** Every advancement uses the same single criterion id. */
    public static final String CRITERION = "done";

    private CCAdvancements() {
    }

    public static ResourceLocation id(String name) {
        return CableCars.asResource("main/" + name);
    }

    /** Grants a listed advancement; a missing one no-ops instead of crashing the call site. */
    public static void award(@Nullable Player player, String name) {
        // Client-side players and FakePlayer instances are skipped, so only real server players
        // earn anything.
        if (!(player instanceof ServerPlayer serverPlayer) || player instanceof FakePlayer) return;
        // The lookup uses the server's loaded advancements; an id that is not loaded gives null.
        AdvancementHolder holder = serverPlayer.server.getAdvancements().get(id(name));
        if (holder != null) serverPlayer.getAdvancements().award(holder, CRITERION);
    }

    /** Stringing a line: always "strung", plus the tower and mid-station ones when the rope earns them. */
    public static void lineStrung(@Nullable Player player, CableLoop loop) {
        award(player, STRUNG);
        int midStations = loop.midStations().size();
        // Mid stations are counted among posts(), so only posts beyond that count are plain
        // towers; for example, 3 posts with 1 mid station leaves 2 towers and earns
        // OVER_THE_TOWERS.
        if (loop.posts().size() > midStations) award(player, OVER_THE_TOWERS);
        if (midStations > 0) award(player, MID_STATION);
    }
}
