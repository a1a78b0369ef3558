// Stand-in for Create: keys of Create's own registries.
package com.simibubi.create.api.registry;

import com.simibubi.create.api.contraption.ContraptionType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreateRegistries {
    /**
     * Only the contraption type key; Create declares more registry keys.
     */
    public static final ResourceKey<Registry<ContraptionType>> CONTRAPTION_TYPE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("create", "contraption_type"));

    private CreateRegistries() {}
}
