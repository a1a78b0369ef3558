// Stand-in for Minecraft: a GUI draw context that keeps the strings drawn on it instead of drawing them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** One drawn string: its text, position, ARGB colour and whether it had a drop shadow. */
    public record DrawnString(String text, int x, int y, int color, boolean shadow) {}

    private final List<DrawnString> strings = new ArrayList<>();

    public List<DrawnString> drawnStrings() {
        return strings;
    }

    /** Returns the x just past the drawn text, as the game does. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return keep(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return keep(font, text.text(), x, y, color, dropShadow);
    }

    private int keep(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(new DrawnString(text, x, y, color, dropShadow));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }
}
