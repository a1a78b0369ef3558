// Stand-in for NeoForge: one loaded mod, with its info, its mod bus and the configs it registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, String version) {
        this.info = new IModInfo() {
            public String getModId() { return modId; }
            public String getVersion() { return version; }
            public String toString() { return modId + " " + version; }
        };
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** The mod bus on which this mod's registry and lifecycle events are posted. */
    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, getModId()));
    }

    /** The configs registered so far; the loader loads those of the server type. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
