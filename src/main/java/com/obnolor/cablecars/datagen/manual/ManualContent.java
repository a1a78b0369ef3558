/*
 * Declares the Operator's Manual in code: five categories, each with an icon, then entries, each
 * with a category, an id, an icon and a chain of pages closed by done(). ManualProvider turns a
 * manual's categories and entries into one JSON file each. It gives each page a lang key built
 * from the entry id and the page's position in its chain. The fares entry carries a flag on the
 * same mod id as the load condition on the fare advancement.
 */
package com.obnolor.cablecars.datagen.manual;

import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.registry.CCItems;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * What the Operator's Manual teaches: its categories and the entries in each,
 * in reading order.
 */
final class ManualContent {

    private ManualContent() {}

    /**
     * Page order within each chain matters. ManualProvider keys a page's text by its index, so
     * inserting or moving a page renames the keys of every later page, and checkLang then fails
     * until the lang files match.
     */
    static void build(OperatorsManual m) {
        // ManualProvider writes category files only from the book's categories, so an entry naming
        // a category id not declared here points at a category no file defines.
        m.category("basics", CCItems.HAUL_ROPE.get())
         .category("line", CCItems.CABLE_WHEEL.get())
         .category("cabins", CCItems.GONDOLA_BASE.get())
         .category("stations", StationBlocks.PLATFORM_EDGE.get())
         .category("operations", Items.CLOCK);

        // -- Basics ---------------------------------------------------------
        m.entry("basics", "manual", CCItems.HAUL_ROPE.get())
         .text()
         .text()
         .done();

        // Lang keys are built from the entry id alone, without the category, so an id must not
        // repeat anywhere in the book, even across categories.
        m.entry("basics", "how_it_works", CCItems.CABLE_WHEEL.get())
         .text().titled()
         .titled()
         .done();

        m.entry("basics", "first_line", CCItems.GONDOLA_BASE.get())
         .text().titled().titled().titled().titled()
         .done();

        // -- The Line -------------------------------------------------------
        m.entry("line", "bullwheels", CCItems.CABLE_WHEEL.get())
         .spotlight(CCItems.CABLE_WHEEL.get())
         .spotlight(CCItems.LARGE_CABLE_WHEEL.get())
         .spotlight(CCItems.HUGE_CABLE_WHEEL.get())
         .titled()
         .crafting("cable_wheel")
         .done();
        // The name given to crafting must resolve to an existing recipe file, or ManualProvider
        // stops the run with a missing-recipe error.
        m.entry("line", "haul_rope", CCItems.HAUL_ROPE.get())
         .spotlight(CCItems.HAUL_ROPE.get())
         .titled()
         .crafting("haul_rope")
         .done();
        m.entry("line", "cable_post", CCItems.CABLE_POST.get())
         .spotlight(CCItems.CABLE_POST.get())
         .titled()
         .crafting("cable_post")
         .done();

        m.entry("line", "mid_station", CCItems.MID_STATION.get())
         .spotlight(CCItems.MID_STATION.get())
         .titled()
         .crafting("mid_station")
         .done();
        // With no spotlight page, this entry's recipe mappings hold only the items the entry
        // covers, and all of them lead to page 0.
        m.entry("line", "running", Items.REDSTONE)
         .text()
         .titled()
         .titled()
         .done();
        m.entry("line", "dwell", Items.CLOCK)
         .text().titled()
         .done();
        m.entry("line", "breaking", Items.IRON_PICKAXE)
         .text().titled()
         .done();

        // -- The Cabins -----------------------------------------------------
        m.entry("cabins", "gondola_base", CCItems.GONDOLA_BASE.get())
         .spotlight(CCItems.GONDOLA_BASE.get())
         .titled()
         .crafting("gondola_base")
         .done();

        m.entry("cabins", "cable_grip", CCItems.CABLE_GRIP.get())
         .spotlight(CCItems.CABLE_GRIP.get())
         .titled()
         .crafting("cable_grip")
         .done();
        m.entry("cabins", "building", InteriorBlocks.CABIN_BENCH.get())
         .text().titled().titled()
         .done();

        // Without a crafting page, no recipe is checked for this entry. The spotlight still sets
        // link_recipe and maps the door to its page.
        m.entry("cabins", "doors", ExteriorBlocks.DOOR.get())
         .spotlight(ExteriorBlocks.DOOR.get())
         .titled()
         .done();
        // ManualProvider splits a spotlight's item reference on commas and maps each item to that
        // page's index for recipe lookups. An item named by two spotlights keeps the later page.
        m.entry("cabins", "walls", ExteriorBlocks.PANELS.get(ExteriorBlocks.Livery.RED).get())
         .spotlight(
             ExteriorBlocks.PANELS.get(ExteriorBlocks.Livery.RED).get(),
             ExteriorBlocks.PANELS.get(ExteriorBlocks.Livery.BLUE).get(),
             ExteriorBlocks.PANELS.get(ExteriorBlocks.Livery.YELLOW).get(),
             ExteriorBlocks.PANELS.get(ExteriorBlocks.Livery.WHITE).get())
         .spotlight(ExteriorBlocks.WINDOW.get())
         .spotlight(
             ExteriorBlocks.PANEL_PANES.get(ExteriorBlocks.Livery.RED).get(),
             ExteriorBlocks.PANEL_PANES.get(ExteriorBlocks.Livery.BLUE).get(),
             ExteriorBlocks.PANEL_PANES.get(ExteriorBlocks.Livery.YELLOW).get(),
             ExteriorBlocks.PANEL_PANES.get(ExteriorBlocks.Livery.WHITE).get(),
             ExteriorBlocks.WINDOW_PANE.get()
         )
         .done();
        m.entry("cabins", "roof", ExteriorBlocks.ROOF.get())
         .spotlight(ExteriorBlocks.ROOF.get())
         .spotlight(ExteriorBlocks.ROOF_EDGE.get())
         .done();
        m.entry("cabins", "fittings", ExteriorBlocks.NUMBER_PLATE.get())
         .spotlight(ExteriorBlocks.HANGER_ARM.get())
         .spotlight(ExteriorBlocks.NUMBER_PLATE.get())
         .done();
        // Six spotlights in a row, whose positions fix their lang keys, so reordering them means
        // moving the lang text too.
        m.entry("cabins", "interior", InteriorBlocks.CABIN_BENCH.get())
         .spotlight(InteriorBlocks.CABIN_BENCH.get())
         .spotlight(InteriorBlocks.CABIN_HANDRAIL.get())
         .spotlight(InteriorBlocks.CABIN_HAND_STRAP.get())
         .spotlight(InteriorBlocks.CABIN_LIGHT_PANEL.get())
         .spotlight(InteriorBlocks.CABIN_FLOOR_MAT.get())
         .spotlight(InteriorBlocks.CABIN_ROUTE_MAP.get())
         .done();

        // -- Stations -------------------------------------------------------
        m.entry("stations", "platform", StationBlocks.PLATFORM_EDGE.get())
         .spotlight(StationBlocks.PLATFORM_TILES.get())
         .spotlight(StationBlocks.PLATFORM_EDGE.get())
         .done();
        // This id differs from the cabins entry "fittings". Because keys leave out the category,
        // reusing that id would make both entries share lang text.
        m.entry("stations", "station_fittings", StationBlocks.LAMP.get())
         .spotlight(StationBlocks.RAILING.get())
         .spotlight(StationBlocks.ROOF.get())
         .spotlight(StationBlocks.SIGN.get())
         .spotlight(StationBlocks.LAMP.get())
         .spotlight(StationBlocks.TYRE_CONVEYOR.get())
         .done();

        // -- Operations -----------------------------------------------------
        m.entry("operations", "fares", Items.GOLD_NUGGET)
         .flag("mod:medici")             // shown only with Medici loaded
         .text().titled()
         .titled()
         .titled()
         .done();
        // Each entry is written to entries/<category>/<id>.json, so the category here sets the
        // file's folder as well as where the entry is listed.
        m.entry("operations", "server", Items.COMMAND_BLOCK)
         .text().titled()
         .done();
        m.entry("operations", "diagnose", Items.SPYGLASS)
         .text()
         .titled()
         .done();
        m.entry("operations", "integrations", Items.BOOK)
         .text().titled()
         .done();
    }
}
