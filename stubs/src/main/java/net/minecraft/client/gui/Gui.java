// Stand-in for Minecraft: the in-game HUD: its chat and the action-bar (overlay) message it shows.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    @Nullable
    private Component overlayMessage;

    public ChatComponent getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
    }

    /** The action-bar message shown last, or null. */
    @Nullable
    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
