// Stand-in for Minecraft: a text colour as RGB, named when it is one of the sixteen.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public record TextColor(int value, @Nullable String name) {
    public static TextColor fromRgb(int rgb) {
        for (ChatFormatting f : ChatFormatting.values())
            if (f.isColor() && f.getColor() == (rgb & 0xFFFFFF))
                return new TextColor(rgb & 0xFFFFFF, f.getName());
        return new TextColor(rgb & 0xFFFFFF, null);
    }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }
}
