// Stand-in for Minecraft: finds one registry's entries by key; a Provider stands for the registries saving and loading may refer to.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    /** The registries that saving and loading may refer to. */
    interface Provider {
    }
}
