/*
 * Keeps every Ponder scene and tag string in two insertion-ordered maps, filled once in the static
 * initializer, and turns them into translation keys. A scene list holds the header at index 0 and
 * its text lines from index 1 on. A tag list holds a title at index 0 and a description at index
 * 1. lang() collects into a new map by passing that map's put to lang(BiConsumer), so both forms
 * emit the same keys in the same order, while header, text and lines read single entries back by
 * scene id.
 */
package com.obnolor.cablecars.ponder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Single source of truth for all Ponder scene and tag text. Scene text is given
 * as an ordered list of segments: index 0 is the scene header, and each
 * following entry is one {@code text_N} line shown one paragraph at a time.
 */
public final class PonderText {

    /** Id of the mod's Ponder tag. */
    public static final String TAG = "cable_cars";

    /**
     * Never called from outside, so the class is never instantiated and everything is reached
     * statically.
     */
    private PonderText() {
    }

    /**
     * Insertion order decides the order lang emits scenes in; every list needs at least its header
     * entry, or lang and header fail on get(0).
     */
    static final Map<String, List<String>> SCENES = new LinkedHashMap<>();
    /**
     * Each tag list needs at least two entries because lang reads indices 0 and 1; any entries
     * past index 1 are ignored.
     */
    static final Map<String, List<String>> TAGS = new LinkedHashMap<>();

    static {
        // Eight entries give a header plus text_1 to text_7, so lines("building_line") returns 7.
        SCENES.put("building_line", List.of("Building a Gondola Line",
                "Place two matching Bullwheels, one at each terminal. Their elevations can differ freely",
                "Cable Posts atop towers support long spans and let the line turn up to 150°",
                "A Mid Station carries the rope like a post, slowing cabins on both strands for boarding",
                "With Haul Rope, right-click the first Bullwheel, each tower in order, then the second Bullwheel",
                "Each Haul Rope provides 16 blocks of loop, counting both strands",
                "Power either Bullwheel—the rope drives the far terminal automatically",
                "Breaking any Bullwheel, Cable Post, or Mid Station takes the rope down and returns every item"));

        // A header plus six lines, emitted as text_1 to text_6.
        SCENES.put("bullwheel", List.of("Bullwheels & Drive",
                "A Bullwheel turns the endless haul rope around at each end of the line",
                "Power one wheel with a shaft, ideally from above—the rope links both terminals into one network",
                "Rope speed matches the wheel's rim: on a 3x3 wheel, 16 RPM runs at roughly 2.5 blocks/s",
                "Cabins swing underneath the wheel, so keep the space below clear down past the cabin floor",
                "Bullwheels come in 3x3, 5x5, and 7x7 sizes, setting the gauge between the two strands",
                "Both terminals must match in size. Larger wheels move the rope faster per RPM and draw more stress"));

        // A header plus eight lines, so lines("cabin") returns 8.
        SCENES.put("cabin", List.of("Building a Cabin",
                "Start a cabin by laying a floor of Gondola Bases directly underneath one rope strand",
                "Build walls, seats, and a roof above. Everything connected from above becomes part of the gondola",
                "Top the hanger with a Cable Grip in the block right below the bullwheel layer",
                "Non-base blocks at floor level stay behind, so cabins can sit flush with station platforms",
                "Right-click a Gondola Base with an empty hand to lock the grip onto the rope and depart",
                "Gondola Doors slide open automatically beside a Station Platform Edge and close as you leave",
                "Cabins automatically slow down around bullwheels and past Mid Stations for safe boarding",
                "Sneak-right-click the Gondola Base with an empty hand in a station—or while stopped—to disassemble"));

        // A header plus six lines, text_1 to text_6.
        SCENES.put("line_controls", List.of("Managing a Line",
                "Whoever strings the rope owns the line and manages it from either Bullwheel",
                "Sneak-right-click a Bullwheel with a Clock to set how long cabins pause in each station",
                "Each click cycles through 0, 2, 5, 10, 15, 20, 30, 45, and 60 seconds, up to the server's cap",
                "With Medici installed, sneak-right-click a Bullwheel with coins to set a fare—you keep the coins",
                "Sneak-right-click with a Medici ticket so the line also accepts passes for that venue",
                "Collected fares wait in the line's till. Sneak-right-click a Bullwheel with empty hands to claim them"));

        // The key matches TAG, producing cablecars.ponder.tag.cable_cars and
        // cablecars.ponder.tag.cable_cars.description.
        TAGS.put(TAG, List.of("Cable Cars",
                "Create-powered gondola lifts: bullwheels, haul ropes, towers, cabins, and station fittings"));
    }

    /**
     * Collects every scene and tag string into a lang table.
     */
    public static Map<String, String> lang() {
        // LinkedHashMap keeps the order in which lang emits keys.
        Map<String, String> out = new LinkedHashMap<>();
        lang(out::put);
        return out;
    }

    /**
     * Sends every key once per call; what happens to repeated keys across calls is up to the
     * consumer.
     */
    public static void lang(BiConsumer<String, String> add) {
        SCENES.forEach((scene, lines) -> {
            add.accept("cablecars.ponder." + scene + ".header", lines.get(0));
            // Starts at 1 to skip the header, so the text number equals the list index: for
            // "bullwheel", lines.get(1) becomes text_1 and lines.get(6) becomes text_6.
            for (int i = 1; i < lines.size(); i++)
                add.accept("cablecars.ponder." + scene + ".text_" + i, lines.get(i));
        });
        TAGS.forEach((tag, lines) -> {
            add.accept("cablecars.ponder.tag." + tag, lines.get(0));
            add.accept("cablecars.ponder.tag." + tag + ".description", lines.get(1));
        });
    }

    /**
     * An unknown scene id makes SCENES.get return null, and the call then throws
     * NullPointerException.
     */
    static String header(String scene) {
        return SCENES.get(scene).get(0);
    }

    /**
     * n is the raw list index: 1 to lines(scene) gives text lines, 0 gives the header, and
     * anything beyond throws IndexOutOfBoundsException.
     */
    static String text(String scene, int n) {
        return SCENES.get(scene).get(n);
    }

    /**
     * Counts text lines without the header: "cabin" has 9 entries, so this returns 8.
     */
    static int lines(String scene) {
        return SCENES.get(scene).size() - 1;
    }
}
