/*
 * Builds the mod's server config spec once, in a static initializer, as three sections in a fixed
 * order: haul rope lines, gondolas and Create stress. Each value is defined with a default and an
 * inclusive range, then SPEC is built last from the same builder. Every field is assigned only in
 * that block, so touching any of them builds the whole spec. Other code reads values through
 * get(), and `CableCars` checks `SPEC.isLoaded()` before doing so.
 */
package com.obnolor.cablecars;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server config tunables. */
public final class CCConfig {
    /**
     * Built only after every value below has been defined on the builder, so it covers all of
     * them.
     */
    public static final ModConfigSpec SPEC;

    // Lines
    public static final ModConfigSpec.IntValue MAX_SPAN;
    public static final ModConfigSpec.IntValue MIN_SPAN;
    public static final ModConfigSpec.IntValue ROPE_PER_ITEM;
    public static final ModConfigSpec.DoubleValue MAX_ROPE_SPEED;

    // Gondolas
    public static final ModConfigSpec.DoubleValue MIN_GONDOLA_SPACING;
    /**
     * Two values share one declaration and are defined in order in the gondolas section.
     */
    public static final ModConfigSpec.DoubleValue STATION_SPEED_FACTOR, STATION_APPROACH;
    /** Longest station dwell a line owner can configure; 0 disables pauses entirely. */
    public static final ModConfigSpec.IntValue MAX_STATION_DWELL;
    public static final ModConfigSpec.IntValue MAX_GONDOLA_BLOCKS;
    public static final ModConfigSpec.IntValue MAX_HANGER_LENGTH;
    public static final ModConfigSpec.BooleanValue GONDOLAS_LOAD_CHUNKS;

    // Stress
    public static final ModConfigSpec.DoubleValue WHEEL_STRESS, GONDOLA_STRESS;

    static {
        // One builder collects every section, so all the keys end up in the single SPEC.
        var b = new ModConfigSpec.Builder();

        // Each push is matched by a pop before the next section starts; without the pop, later
        // keys would nest under this section's path.
        b.comment("Haul rope lines").push("lines");
        MAX_SPAN = b.comment("Maximum horizontal distance between neighbouring bullwheels or towers, in blocks.")
            .defineInRange("maxSpan", 256, 16, 2048);
        MIN_SPAN = b.comment("Minimum horizontal distance between two directly linked bullwheels, in blocks.")
            .defineInRange("minSpan", 6, 4, 64);
        ROPE_PER_ITEM = b.comment("Loop length in blocks covered by one Haul Rope item (counting both strands).")
            .defineInRange("ropePerItem", 16, 1, 1024);
        MAX_ROPE_SPEED = b.comment("Maximum haul rope speed in blocks per second. Rope matches bullwheel rim speed (32 RPM on a 3x3 wheel = ~5 blocks/s) up to this cap.")
            .defineInRange("maxRopeSpeed", 12.0, 0.5, 60.0);
        // Closes "lines" so that "gondolas" starts at the top level instead of inside it.
        b.pop();

        b.comment("Gondolas").push("gondolas");
        STATION_SPEED_FACTOR = b.comment("Fraction of line speed kept inside stations (round each bullwheel and past each mid station) so passengers can board safely.")
            .defineInRange("stationSpeedFactor", 0.25, 0.05, 1.0);
        STATION_APPROACH = b.comment("Deceleration and acceleration distance before and after each station, in blocks.")
            .defineInRange("stationApproach", 6.0, 0.0, 64.0);
        // The range lets 0 through, and the comment string gives 0 the meaning of no pauses at
        // all.
        MAX_STATION_DWELL = b.comment("Longest station dwell a line owner can configure, in seconds (cycled by sneak-using a Clock on a Bullwheel). Set to 0 to disable pauses so cabins always glide continuously through stations.")
            .defineInRange("maxStationDwell", 30, 0, 60);
        MIN_GONDOLA_SPACING = b.comment("Minimum clearance in blocks maintained between cabins on the same loop. Trailing cabins pause at stations to hold spacing.")
            .defineInRange("minGondolaSpacing", 8.0, 2.0, 256.0);
        MAX_GONDOLA_BLOCKS = b.comment("Maximum number of blocks permitted in a single cabin. Exceeding this usually means the cabin is touching the station structure.")
            .defineInRange("maxGondolaBlocks", 256, 1, 4096);
        MAX_HANGER_LENGTH = b.comment("Maximum vertical reach in blocks from a Gondola Base floor up to the haul rope.")
            .defineInRange("maxHangerLength", 24, 2, 128);
        // A plain boolean, so it has no range to check.
        GONDOLAS_LOAD_CHUNKS = b.comment("Keep chunks ahead of moving gondolas loaded so long-distance lifts never stall mid-span.")
            .define("gondolasLoadChunks", true);
        b.pop();

        b.comment("Create stress").push("stress");
        WHEEL_STRESS = b.comment("Base kinetic stress of a 3x3 Bullwheel, in SU per RPM (Large and Huge wheels scale proportionally).")
            .defineInRange("bullwheelImpact", 4.0, 0.0, 1024.0);
        GONDOLA_STRESS = b.comment("Additional kinetic stress per active gondola on a line, in SU per RPM, applied to the line's first bullwheel.")
            .defineInRange("gondolaImpact", 2.0, 0.0, 1024.0);
        b.pop();

        // Turns everything defined so far into the spec that the mod registers as its server
        // config.
        SPEC = b.build();
    }

    private CCConfig() {
    }
}
