/*
 * Builds a map from the mod's items to info-page translation keys, and finds items that lack one.
 * infoPages walks four item registers in a fixed order into a LinkedHashMap, naming each entry
 * with key. withoutInfo builds that map again and scans the whole item registry for
 * cablecars-namespace items that the map does not hold.
 */
package com.obnolor.cablecars.compat;

import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.registry.CCItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * Maps each item of the mod to the {@code cablecars.info.*} translation key of its info page.
 */
public final class CableCarsInfo {

    private CableCarsInfo() {}

    /**
     * Every item of the mod's item registers, in registration order, with its info page key
     * (see {@link #key}).
     */
    public static Map<Item, String> infoPages() {
        // Keeps the register order, then each register's own entry order. If an item appears
        // twice, it keeps its first position but takes the later key.
        Map<Item, String> pages = new LinkedHashMap<>();

        for (var register : List.of(CCItems.REGISTER, InteriorBlocks.ITEMS,
                ExteriorBlocks.ITEMS, StationBlocks.ITEMS)) {
            // entry.get() needs the registers to be already filled, so this can run only after
            // registration.
            register.getEntries().forEach(entry -> pages.put(entry.get(), key(entry.get())));
        }

        return pages;
    }

    /**
     * Gondola panels and panes of every livery share one key each; everything else keys by its
     * registry path.
     */
    private static String key(Item item) {
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        for (ExteriorBlocks.Livery livery : ExteriorBlocks.Livery.values()) {
            // For a livery whose id is x, gondola_panel_x maps to the shared panel key and
            // gondola_panel_x_pane to the shared pane key. Any other path p gives
            // cablecars.info.p.
            if (path.equals("gondola_panel_" + livery.id)) return "cablecars.info.gondola_panel";
            if (path.equals("gondola_panel_" + livery.id + "_pane"))
                return "cablecars.info.gondola_panel_pane";
        }
        return "cablecars.info." + path;
    }

    /**
     * Every {@code cablecars} item that has no info page—empty means complete.
     */
    public static List<String> withoutInfo() {
        Map<Item, String> pages = infoPages();
        List<String> missing = new ArrayList<>();
        // Walks every registered item, not just the four registers. An empty result also comes
        // back when nothing is registered in the namespace.
        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("cablecars")
                    && !pages.containsKey(item)) {
                missing.add(BuiltInRegistries.ITEM.getKey(item).toString());
            }
        }
        return missing;
    }
}
