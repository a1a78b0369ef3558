/*
 * Starts the loader and checks registration end to end. Every deferred block and item in the mod's
 * registers must be in the game registries, and each creative tab must list exactly the items of
 * its registers. The cable wheel's stress impact must be the configured value.
 */
package com.obnolor.cablecars.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.simibubi.create.api.stress.BlockStressValues;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

import standin.Loader;

class LoadingTest {

    @Test
    void loaderRegistersBlocksItemsTabsAndStress() {
        Loader.start();
        for (DeferredRegister<?> register : List.of(CCBlocks.REGISTER, ExteriorBlocks.BLOCKS, InteriorBlocks.BLOCKS, StationBlocks.BLOCKS))
            for (DeferredHolder<?, ?> block : register.getEntries()) {
                // Every block id must be in the cablecars namespace, whichever register declares
                // it.
                assertEquals("cablecars", block.getId().getNamespace());
                assertTrue(BuiltInRegistries.BLOCK.containsKey(block.getId()), block.getId().toString());
            }
        List<DeferredRegister.Items> decor = List.of(ExteriorBlocks.ITEMS, InteriorBlocks.ITEMS, StationBlocks.ITEMS);
        // The main item register followed by the three decor item registers.
        for (DeferredRegister.Items register : Stream.concat(Stream.of(CCItems.REGISTER), decor.stream()).toList())
            for (DeferredHolder<Item, ?> item : register.getEntries())
                assertTrue(BuiltInRegistries.ITEM.containsKey(item.getId()), item.getId().toString());

        // Compared as sets, so the tab's order and repeated stacks do not matter; an item that is
        // registered but not listed fails, and so does one that is listed but does not come from
        // CCItems.
        assertEquals(items(CCItems.REGISTER.getEntries().stream()), listed(CCRegistries.TAB.get()));
        assertEquals(items(decor.stream().flatMap(r -> r.getEntries().stream())), listed(CCRegistries.DECOR_TAB.get()));

        // The impact registered for the wheel must equal the config value as read now.
        assertEquals(CCConfig.WHEEL_STRESS.get(), BlockStressValues.IMPACTS.get(CCBlocks.CABLE_WHEEL.get()).getAsDouble());
    }

    private static Set<Item> items(Stream<? extends DeferredHolder<Item, ?>> holders) {
        return holders.map(DeferredHolder::get).collect(Collectors.toSet());
    }

    private static Set<Item> listed(CreativeModeTab tab) {
        // Fills the tab's display list, which getDisplayItems then reads.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        return tab.getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
    }
}
