// Stand-in for Create: the ids of Create's own Ponder tags.
package com.simibubi.create.infrastructure.ponder;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only four tag ids and registers no tags, unlike Create's class.
 */
public class AllCreatePonderTags {
    public static final ResourceLocation KINETIC_APPLIANCES = create("kinetic_appliances");
    public static final ResourceLocation MOVEMENT_ANCHOR = create("movement_anchor");
    public static final ResourceLocation CONTRAPTION_ASSEMBLY = create("contraption_assembly");
    public static final ResourceLocation CONTRAPTION_ACTOR = create("contraption_actor");

    private static ResourceLocation create(String path) {
        return ResourceLocation.fromNamespaceAndPath("create", path);
    }
}
