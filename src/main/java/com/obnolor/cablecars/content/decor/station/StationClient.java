package com.obnolor.cablecars.content.decor.station;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client side setup for the {@link StationBlocks}. Gives every one of their items Create's
 * item description tooltip.
 */
public final class StationClient {

    public static void init(final IEventBus modBus) {
        modBus.addListener(StationClient::clientSetup);
    }

    /**
     * The item holders are read here, after registration, because holder.get() fails before the
     * items exist.
     */
    private static void clientSetup(final FMLClientSetupEvent event) {
        // Queued to run on the main thread.
        event.enqueueWork(() -> StationBlocks.ITEMS.getEntries().forEach(holder -> {
            final Item item = holder.get();
            TooltipModifier.REGISTRY.register(item, new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));
        }));
    }

    private StationClient() {}
}
