/*
 * Checks the JEI pages the mod offers for building a gondola lift and a cabin by loading the JEI
 * runtime, then reading each page's ingredient slots and the strings its graphics drew. The loader
 * is started once for the class before either test calls JeiRuntime.load for its own runtime. Each
 * test also walks the item registers to check that every item has an info entry. The helper items
 * turns a slot's stacks into their items, so lists compare without regard to stack counts.
 */
package com.obnolor.cablecars.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.content.wheel.WheelSize;
import com.obnolor.cablecars.registry.CCItems;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.runtime.JeiRuntime;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Loader;

class GondolaLiftCategoryTest {

    @BeforeAll
    static void load() {
        // Runs once for the whole class, before any test reads an item through CCItems or the
        // decor holders.
        Loader.start();
    }

    @Test
    void largeWheelPageHoldsItsPartsAndGivesTheLargeGauge() {
        JeiRuntime jei = JeiRuntime.load();
        // The large wheel must be among the category's recipes before its page is asked for, so a
        // missing recipe fails here rather than inside page.
        assertTrue(jei.recipes(GondolaLiftCategory.TYPE).contains(WheelSize.LARGE));
        JeiRuntime.Page page = jei.page(GondolaLiftCategory.TYPE, WheelSize.LARGE);

        List<List<ItemStack>> slots = page.slots().stream().map(JeiRuntime.Slot::stacks).toList();
        // Three slots in order: the wheel, then one slot offering either the post or the mid
        // station, then the rope.
        assertEquals(3, slots.size());
        assertEquals(List.of(CCItems.LARGE_CABLE_WHEEL.get()), items(slots.get(0)));
        // Only the first stack's count is checked: the wheel slot asks for two wheels.
        assertEquals(2, slots.get(0).getFirst().getCount());
        // A single slot lists both items, in this order, as alternatives.
        assertEquals(List.of(CCItems.CABLE_POST.get(), CCItems.MID_STATION.get()), items(slots.get(1)));
        assertEquals(List.of(CCItems.HAUL_ROPE.get()), items(slots.get(2)));

        // The lines are wrapped to the page's width: join the rows back.
        String text = String.join(" ", page.graphics().drawnStrings().stream().map(GuiGraphics.DrawnString::text).toList());
        // The joined text is passed as the failure message, so a miss shows what was actually
        // drawn.
        assertTrue(text.contains("5x5 wheels, strands 5 blocks apart") && text.contains("cabins up to 4 blocks wide"), text);

        // Every item has its info page; the rope and the base lead to their categories.
        CCItems.REGISTER.getEntries().forEach(item -> assertTrue(jei.info().containsKey(item.get()), item.getId().toString()));
        // Catalysts are checked per category: the haul rope for the lift page, the gondola base
        // for the cabin page.
        assertEquals(List.of(CCItems.HAUL_ROPE.get()), items(jei.catalysts(GondolaLiftCategory.TYPE)));
        assertEquals(List.of(CCItems.GONDOLA_BASE.get()), items(jei.catalysts(GondolaCabinCategory.TYPE)));
    }

    @Test
    void cabinPageShowsItsPartsAndLimitsAndEveryItemHasInfoText() {
        JeiRuntime jei = JeiRuntime.load();
        // The cabin category holds exactly one recipe, the CABIN constant, so the whole list is
        // compared.
        assertEquals(List.of(GondolaCabinCategory.CABIN), jei.recipes(GondolaCabinCategory.TYPE));
        JeiRuntime.Page page = jei.page(GondolaCabinCategory.TYPE, GondolaCabinCategory.CABIN);
        List<List<ItemStack>> slots = page.slots().stream().map(JeiRuntime.Slot::stacks).toList();
        assertEquals(List.of(CCItems.GONDOLA_BASE.get()), items(slots.get(0)));
        // The base slot asks for four gondola bases.
        assertEquals(4, slots.get(0).getFirst().getCount());
        // containsAll lets the decor slot offer more items than the bench and the door.
        assertTrue(items(slots.get(1)).containsAll(List.of(InteriorBlocks.CABIN_BENCH.get().asItem(), ExteriorBlocks.DOOR.get().asItem())));
        assertEquals(List.of(CCItems.CABLE_GRIP.get()), items(slots.get(2)));
        String text = String.join(" ", page.graphics().drawnStrings().stream().map(GuiGraphics.DrawnString::text).toList());
        // The expected text is built from the live config values, so the check follows any change
        // to the two limits.
        assertTrue(text.contains("Up to " + CCConfig.MAX_GONDOLA_BLOCKS.get() + " blocks, rope within "
                + CCConfig.MAX_HANGER_LENGTH.get() + " blocks above"), text);

        // Decor items have info pages too, panels of every livery sharing one text.
        Stream.of(CCItems.REGISTER, ExteriorBlocks.ITEMS, InteriorBlocks.ITEMS, StationBlocks.ITEMS)
                .flatMap(r -> r.getEntries().stream()).map(DeferredHolder::get).forEach(item -> {
                    // The map gives null for an item without an entry, which the assertion checks
                    // before reading the first line.
                    List<Component> info = jei.info().get(item);
                    // A first line that still begins with the key prefix means the translation is
                    // missing, since an untranslated component's string is its key.
                    assertTrue(info != null && !info.getFirst().getString().startsWith("cablecars.info."), item + ": " + info);
                });
    }

    private static List<Item> items(List<ItemStack> stacks) {
        // Drops the counts, so the lists compare the items alone.
        return stacks.stream().map(ItemStack::getItem).toList();
    }
}
