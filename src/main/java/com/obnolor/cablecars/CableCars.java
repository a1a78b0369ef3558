/*
 * Mod entry point. The constructor registers content and the server config on the mod bus, adds
 * common setup, data generation and chunk ticket controller listeners, and adds game event
 * listeners on the NeoForge bus; the fare listener is added only if `Fares.enabled()` is true at
 * that moment. `CHUNK_TICKETS` checks gondola tickets when they load by matching their UUIDs
 * against the gondolas of every line in the level. Common setup registers the bullwheel's stress
 * impact as a supplier, so the config is read each time the value is asked for.
 */
package com.obnolor.cablecars;

import com.mojang.logging.LogUtils;
import com.obnolor.cablecars.compat.medici.FareControls;
import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.DiagnoseCommand;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.LineControls;
import com.obnolor.cablecars.datagen.CableCarsDataGen;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.api.stress.BlockStressValues;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.slf4j.Logger;

@Mod(CableCars.ID)
public class CableCars {
    public static final String ID = "cablecars";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Chunk tickets held by gondolas; tickets of gondolas no longer on any line are dropped on load. */
    public static final TicketController CHUNK_TICKETS = new TicketController(asResource("gondolas"),
        (level, tickets) -> {
            // Gathers every gondola UUID on every line of this level; any ticket owner missing
            // from this set loses all its tickets.
            Set<UUID> gondolas = new HashSet<>();
            for (CableLineManager.Line l : CableLineManager.get(level).lines()) gondolas.addAll(l.gondolas().keySet());
            // Walks a copy of the owner keys because `removeAllTickets` changes the collection
            // being looped over.
            for (UUID id : List.copyOf(tickets.getEntityTickets().keySet()))
                if (!gondolas.contains(id)) tickets.removeAllTickets(id);
        });

    public CableCars(IEventBus modBus, ModContainer container) {
        CCRegistries.register(modBus);
        // A SERVER config, so SPEC only counts as loaded once a world's server config has been
        // read.
        container.registerConfig(ModConfig.Type.SERVER, CCConfig.SPEC);
        modBus.addListener(this::commonSetup);
        modBus.addListener(CableCarsDataGen::gather);
        modBus.addListener(RegisterTicketControllersEvent.class, e -> e.register(CHUNK_TICKETS));
        NeoForge.EVENT_BUS.addListener(LineControls::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(DiagnoseCommand::register);
        // Checked once here; if fares are not enabled at construction, the fare click handler is
        // never added.
        if (Fares.enabled()) NeoForge.EVENT_BUS.addListener(FareControls::onRightClickBlock);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Queued so the stress registration runs on the main thread after the parallel setup
        // phase.
        event.enqueueWork(() -> {
            // The supplier calls get() only once SPEC is loaded and otherwise returns the declared
            // default (4.0), so stress can be queried before any world is open.
            BlockStressValues.IMPACTS.register(CCBlocks.CABLE_WHEEL.get(),
                () -> CCConfig.SPEC.isLoaded()
                    ? CCConfig.WHEEL_STRESS.get() : CCConfig.WHEEL_STRESS.getDefault());
        });
    }

    /**
     * Prefixes `path` with the mod id, e.g. "gondolas" becomes cablecars:gondolas.
     */
    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }
}
