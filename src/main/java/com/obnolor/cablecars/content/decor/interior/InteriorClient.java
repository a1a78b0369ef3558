/*
 * During client setup, attaches Create's ItemDescription tooltip modifier, in the standard Create
 * palette, to every item in InteriorBlocks.ITEMS. init must be called with the mod bus, and the
 * loop is queued through enqueueWork so it runs on the main thread.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Registers Create's item description tooltips for every interior block item. */
public final class InteriorClient {

    public static void init(IEventBus modBus) {
        modBus.addListener(InteriorClient::clientSetup);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            for (DeferredHolder<Item, ? extends Item> entry : InteriorBlocks.ITEMS.getEntries()) {
                // The items are resolved here because the registries are filled before client
                // setup fires.
                Item item = entry.get();
                TooltipModifier.REGISTRY.register(item, new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));
            }
        });
    }

    private InteriorClient() {}
}
