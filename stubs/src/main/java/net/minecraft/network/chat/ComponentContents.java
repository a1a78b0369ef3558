// Stand-in for Minecraft: what a text component says (its own part, without siblings).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of this part, translated where it is a translation. */
    String toPlainText();
}
