// Stand-in for Catnip: text helpers; here the colour palettes of tooltips.
package net.createmod.catnip.lang;

import net.minecraft.ChatFormatting;

public class FontHelper {
    /** A primary and a highlight colour for tooltip text. */
    public record Palette(ChatFormatting primary, ChatFormatting highlight) {
        public static final Palette STANDARD_CREATE = new Palette(ChatFormatting.GRAY, ChatFormatting.GOLD);
    }
}
