// Stand-in for Minecraft: a text colour as RGB, named when it is one of the sixteen.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public record TextColor(int value, @Nullable String name) {
    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }
}
