// Stand-in for Ponder: a registered tag: its id, English title and description, whether the index lists it, and its items.
package net.createmod.ponder.foundation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

public record PonderTag(ResourceLocation id, String title, String description, boolean inIndex,
                        @Nullable Item icon, @Nullable Item mainItem) {
}
