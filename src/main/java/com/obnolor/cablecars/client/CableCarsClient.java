/*
 * Client-only entry point (`dist = Dist.CLIENT`) that hooks rendering into the mod bus. It
 * registers the gondola entity renderer, the wheel and post block entity renderers, and the
 * standalone models those renderers later fetch by location. Client setup registers Ponder scenes,
 * a Flywheel contraption visual for gondolas and a Create tooltip on every item of the mod. The
 * constructor also starts the decor client modules and `ClientMessages`.
 */
package com.obnolor.cablecars.client;

import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.decor.exterior.ExteriorClient;
import com.obnolor.cablecars.content.decor.interior.InteriorClient;
import com.obnolor.cablecars.content.decor.station.StationClient;
import com.obnolor.cablecars.ponder.CableCarsPonder;
import com.obnolor.cablecars.registry.CCItems;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.content.contraptions.render.ContraptionVisual;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.KineticStats;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;

import net.createmod.catnip.lang.FontHelper;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@Mod(value = CableCars.ID, dist = Dist.CLIENT)
public class CableCarsClient {
    /**
     * Created by the loader on the client only, with the mod bus passed in, so none of these
     * listeners exist on a dedicated server.
     */
    public CableCarsClient(IEventBus modBus) {
        modBus.addListener(this::registerRenderers);
        modBus.addListener(this::registerModels);
        modBus.addListener(this::clientSetup);
        InteriorClient.init(modBus);
        ExteriorClient.init(modBus);
        StationClient.init(modBus);
        ClientMessages.init();
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CCRegistries.GONDOLA.get(), GondolaRenderer::new);
        event.registerBlockEntityRenderer(CCRegistries.CABLE_WHEEL.get(), CableWheelRenderer::new);
        event.registerBlockEntityRenderer(CCRegistries.CABLE_POST.get(), CablePostRenderer::new);
    }

    private void registerModels(ModelEvent.RegisterAdditional event) {
        // The renderers look up these models by location in the model manager, so every rotor part
        // of every wheel size, plus the sheave and clamp models, must be registered here to get
        // baked.
        CableWheelRenderer.ROTORS.values().forEach(r -> r.models().forEach(event::register));
        event.register(CablePostRenderer.SHEAVES);
        event.register(GondolaRenderer.CLAMP);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // Called directly on the event thread; only the visualizer and tooltip work is queued for
        // the main thread.
        CableCarsPonder.register();
        event.enqueueWork(() -> {
            // Gives gondolas a Flywheel `ContraptionVisual`; `skipVanillaRender` returns false, so
            // the entity renderer registered above still runs as well.
            SimpleEntityVisualizer.builder(CCRegistries.GONDOLA.get())
                .factory((ctx, entity, partialTick) -> new ContraptionVisual(ctx, entity, partialTick))
                .skipVanillaRender(entity -> false)
                .apply();

            // Every registered item gets a Create-style description, followed by kinetic stats
            // wrapped with `mapNull` to cover items for which `KineticStats.create` gives no
            // modifier.
            for (var item : CCItems.REGISTER.getEntries().stream().map(DeferredHolder::get).toList())
                TooltipModifier.REGISTRY.register(item,
                    new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE)
                        .andThen(TooltipModifier.mapNull(KineticStats.create(item))));
        });
    }
}
