/*
 * Hooks the cable car blocks and cars into Jade's hover tooltips. On the server, the data
 * providers build a compound under the "CableCars" key. On the client, the component providers
 * register under the same uid, read that key back and add the lines that LineReadout builds from
 * it. Door tooltips skip the server step and work from the block state alone. Client registration
 * also installs GondolaPicker, so a car can be the hovered target even when Jade's own ray lands
 * on something else.
 */
package com.obnolor.cablecars.compat.jade;

import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.compat.LineReadout;
import com.obnolor.cablecars.content.decor.exterior.GondolaDoorBlock;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.post.CablePostBlock;
import com.obnolor.cablecars.content.wheel.CableWheelBlock;
import com.obnolor.cablecars.content.wheel.CableWheelStructuralBlock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** Jade integration: line readout on wheel and post tooltips, the gondola readout for hovered cars, and door state. */
@WailaPlugin
public class CableCarsJadePlugin implements IWailaPlugin {

    /**
     * Each uid pairs a server data provider with its client tooltip. LINE is shared by the wheel,
     * structural wheel and post registrations on both sides.
     */
    static final ResourceLocation LINE = CableCars.asResource("line");
    static final ResourceLocation GONDOLA = CableCars.asResource("gondola");
    static final ResourceLocation DOOR = CableCars.asResource("door");

    @Override
    public void register(IWailaCommonRegistration registration) {
        // A single instance serves all three block classes, because its output depends only on the
        // accessor's level, position and state.
        var line = new LineData();
        registration.registerBlockDataProvider(line, CableWheelBlock.class);
        registration.registerBlockDataProvider(line, CableWheelStructuralBlock.class);
        registration.registerBlockDataProvider(line, CablePostBlock.class);
        registration.registerEntityDataProvider(new GondolaData(), GondolaEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        var line = new LineTooltip();
        registration.registerBlockComponent(line, CableWheelBlock.class);
        registration.registerBlockComponent(line, CableWheelStructuralBlock.class);
        registration.registerBlockComponent(line, CablePostBlock.class);
        registration.registerBlockComponent(new DoorTooltip(), GondolaDoorBlock.class);
        registration.registerEntityComponent(new GondolaTooltip(), GondolaEntity.class);
        GondolaPicker.register(registration);    // aim at a car to read it
    }

    /** Server-side: snapshot the hovered block's line readout into synced block data. */
    static final class LineData implements IServerDataProvider<BlockAccessor> {
        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // When the accessor's level is not a ServerLevel, nothing is written, and LineTooltip
            // then finds no key and adds nothing.
            if (accessor.getLevel() instanceof net.minecraft.server.level.ServerLevel level) {
                // The key "CableCars" must match the key read in LineTooltip.
                data.put("CableCars", LineReadout.blockData(level, accessor.getPosition(), accessor.getBlockState()));
            }
        }

        @Override
        public ResourceLocation getUid() {
            return LINE;
        }
    }

    static final class LineTooltip implements IBlockComponentProvider {
        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // Without the synced key this tooltip adds no lines at all, instead of rendering from
            // an empty compound.
            if (!accessor.getServerData().contains("CableCars")) return;
            LineReadout.blockLines(accessor.getServerData().getCompound("CableCars")).forEach(tooltip::add);
        }

        @Override
        public ResourceLocation getUid() {
            return LINE;
        }
    }

    /** Server-side: snapshot the hovered gondola's readout into synced entity data. */
    static final class GondolaData implements IServerDataProvider<EntityAccessor> {
        @Override
        public void appendServerData(CompoundTag data, EntityAccessor accessor) {
            // Both pattern checks must pass. They bind the server level and the gondola that
            // LineReadout.gondolaData needs.
            if (accessor.getLevel() instanceof net.minecraft.server.level.ServerLevel level
                    && accessor.getEntity() instanceof GondolaEntity gondola) {
                // Uses the same "CableCars" key that GondolaTooltip checks for.
                data.put("CableCars", LineReadout.gondolaData(gondola, level));
            }
        }

        @Override
        public ResourceLocation getUid() {
            return GONDOLA;
        }
    }

    static final class GondolaTooltip implements IEntityComponentProvider {
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // As in LineTooltip, a missing key means no lines.
            if (!accessor.getServerData().contains("CableCars")) return;
            LineReadout.gondolaLines(accessor.getServerData().getCompound("CableCars")).forEach(tooltip::add);
        }

        @Override
        public ResourceLocation getUid() {
            return GONDOLA;
        }
    }

    /** Doors carry their state in the block itself, so no server data needed. */
    static final class DoorTooltip implements IBlockComponentProvider {
        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // No server-data guard is needed here. The lines come straight from the block state
            // the client already holds, so they show even without server data.
            LineReadout.doorLines(accessor.getBlockState()).forEach(tooltip::add);
        }

        @Override
        public ResourceLocation getUid() {
            return DOOR;
        }
    }
}
