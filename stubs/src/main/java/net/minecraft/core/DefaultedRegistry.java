// Stand-in for Minecraft: a registry that answers unknown ids with its default entry (air).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
