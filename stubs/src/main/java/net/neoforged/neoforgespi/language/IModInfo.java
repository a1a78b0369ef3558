// Stand-in for NeoForge: a mod's id and version as read from its mods.toml.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    /** The version text; callers only print it. */
    String getVersion();
}
