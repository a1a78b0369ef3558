// Stand-in for Minecraft: text measuring and word wrapping, every glyph 6 pixels wide (no glyphs are drawn).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(Component text) {
        return width(text.getString());
    }

    public int width(String text) {
        // Every character counts 6 pixels here. Minecraft instead sums each glyph's own advance
        // and skips formatting codes.
        return 6 * text.length();
    }

    /** Wraps the text at spaces into lines at most {@code maxWidth} wide (a single longer word is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Every line gets only the root style here, where Minecraft keeps each part's own style.
        Style style = text.getStyle();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth || line.isEmpty() && width(word) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line.toString(), style));
                line.setLength(0);
                while (width(word) > maxWidth && word.length() > 1) {
                    int cut = 1;
                    while (cut < word.length() && width(word.substring(0, cut + 1)) <= maxWidth) cut++;
                    lines.add(FormattedCharSequence.forward(word.substring(0, cut), style));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }
}
