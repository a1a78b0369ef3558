// Stand-in for Minecraft: the server: its levels by dimension, the tick loop, registries and the stored saved-data files.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, Map<String, CompoundTag>> savedData = new HashMap<>();
    private final RegistryAccess registryAccess;
    private final Commands commands = new Commands();
    @Nullable
    private ServerAdvancementManager advancements;

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** Makes a new empty level for the dimension, in place of any level it had. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    /** The stored saved-data files of a dimension, which outlive its levels. */
    public Map<String, CompoundTag> savedDataFiles(ResourceKey<Level> dimension) {
        return savedData.computeIfAbsent(dimension, d -> new HashMap<>());
    }

    public Commands getCommands() {
        return commands;
    }

    /** The advancements on the class path, loaded on first use. */
    public ServerAdvancementManager getAdvancements() {
        if (advancements == null) advancements = new ServerAdvancementManager();
        return advancements;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickChildren(hasTimeLeft);
    }

    public void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : java.util.List.copyOf(levels.values())) level.tick(hasTimeLeft);
    }
}
