/*
 * Checks that every item in the mod's item register and in the exterior, interior and station
 * decor item registers has a tooltip modifier in Create's registry, and that each modifier yields
 * at least one line. It then checks two items closely: the small wheel's first line mentions haul
 * rope and a stress-impact line follows it, while the post has exactly one line. The tooltip
 * helper runs the registered modifier on an empty list and returns each line as a plain string.
 */
package com.obnolor.cablecars.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.registry.CCItems;
import com.simibubi.create.foundation.item.TooltipModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;

import standin.Loader;

class ItemTooltipsTest {

    @Test
    void everyItemGetsItsDescriptionAndTheWheelsTheirStress() {
        Loader.startClient();
        Stream.of(CCItems.REGISTER, ExteriorBlocks.ITEMS, InteriorBlocks.ITEMS, StationBlocks.ITEMS)
            .flatMap(r -> r.getEntries().stream()).map(DeferredHolder::get)
            .forEach(item -> {
                // The item's string is the assertion message, so a failure names the item that has
                // no modifier.
                assertNotNull(TooltipModifier.REGISTRY.get(item), item.toString());
                assertFalse(tooltip(item.getDefaultInstance()).isEmpty(), item + " shows an empty tooltip");
            });

        List<String> wheel = tooltip(CCItems.CABLE_WHEEL.get().getDefaultInstance());
        assertTrue(wheel.getFirst().contains("haul rope"), wheel.toString());
        // The stress line is matched by its key prefix rather than by its full text.
        assertTrue(wheel.stream().anyMatch(l -> l.startsWith("create.tooltip.stressImpact")), wheel.toString());
        // The post's tooltip must be its description alone, with no stress lines added.
        assertEquals(1, tooltip(CCItems.CABLE_POST.get().getDefaultInstance()).size());
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // A missing modifier would throw here, so the loop above first checks that every item has
        // one.
        TooltipModifier.REGISTRY.get(stack.getItem()).modify(stack, lines);
        return lines.stream().map(Component::getString).toList();
    }
}
