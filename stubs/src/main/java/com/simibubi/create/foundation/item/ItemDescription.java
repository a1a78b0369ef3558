// Stand-in for Create: an item's Create-style description in its tooltip.
package com.simibubi.create.foundation.item;

import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemDescription {
    /** The tooltip modifier showing {@code item}'s description in {@code palette}. */
    public static class Modifier implements TooltipModifier {
        protected final Item item;
        protected final FontHelper.Palette palette;

        public Modifier(Item item, FontHelper.Palette palette) {
            this.item = item;
            this.palette = palette;
        }

        /** Adds the summary ({@code <item key>.tooltip.summary}) in the palette's primary colour, when the language has one. */
        @Override
        public void modify(ItemStack stack, List<Component> tooltip) {
            String key = item.getDescriptionId() + ".tooltip.summary";
            if (Language.getInstance().has(key))
                tooltip.add(Component.translatable(key).withStyle(palette.primary()));
        }
    }
}
