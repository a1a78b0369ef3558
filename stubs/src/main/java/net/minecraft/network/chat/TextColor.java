// Stand-in for Minecraft: a text colour as RGB, with the name of the format it came from.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value, String name) {
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return new TextColor(format.getColor(), format.getName());
    }
}
