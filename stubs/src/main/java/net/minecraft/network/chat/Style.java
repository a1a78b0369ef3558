// Stand-in for Minecraft: how text is drawn; here only its colour (null means inherited).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable TextColor color) {
    public static final Style EMPTY = new Style(null);

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    /** A colour format replaces the colour. */
    public Style applyFormat(ChatFormatting f) {
        return new Style(TextColor.fromLegacyFormat(f));
    }
}
