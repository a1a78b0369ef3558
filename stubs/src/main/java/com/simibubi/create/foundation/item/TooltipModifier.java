// Stand-in for Create: extra tooltip lines registered per item, chained with andThen.
package com.simibubi.create.foundation.item;

import com.simibubi.create.api.registry.SimpleRegistry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface TooltipModifier {
    SimpleRegistry<Item, TooltipModifier> REGISTRY = SimpleRegistry.create();

    TooltipModifier EMPTY = (stack, tooltip) -> {};

    /** Adds this modifier's lines to the tooltip being built for {@code stack}. */
    void modify(ItemStack stack, List<Component> tooltip);

    default TooltipModifier andThen(TooltipModifier after) {
        if (after == EMPTY) return this;
        return (stack, tooltip) -> {
            modify(stack, tooltip);
            after.modify(stack, tooltip);
        };
    }

    static TooltipModifier mapNull(@Nullable TooltipModifier modifier) {
        return modifier == null ? EMPTY : modifier;
    }
}
