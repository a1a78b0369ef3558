// Stand-in for Minecraft: the chat box, keeping every message added to it.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    /** The messages added so far, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }
}
