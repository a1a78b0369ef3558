/*
 * Attaches Create's item description tooltip, in the standard Create palette, to every item in
 * ExteriorBlocks.ITEMS during client setup.
 */
package com.obnolor.cablecars.content.decor.exterior;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only tooltip setup for the gondola exterior block items.
 */
public final class ExteriorClient {
    /** Registers the client setup listener on the mod bus. */
    public static void init(IEventBus modBus) {
        modBus.addListener(ExteriorClient::clientSetup);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // Queued onto the main thread; by client setup the deferred items are registered, so
        // holder.get() resolves.
        event.enqueueWork(() -> ExteriorBlocks.ITEMS.getEntries().forEach(holder -> {
            Item item = holder.get();
            TooltipModifier.REGISTRY.register(item, new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));
        }));
    }

    private ExteriorClient() {
    }
}
