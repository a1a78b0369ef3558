// Stand-in for NeoForge: a config spec registered by a mod for one config type.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }
}
