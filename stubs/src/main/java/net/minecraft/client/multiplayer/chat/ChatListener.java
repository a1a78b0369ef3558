// Stand-in for Minecraft: hands a system message from the server to the client's listeners, then to the action bar or the chat.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Posts {@link ClientChatReceivedEvent.System} on the game bus; a cancelled message is shown nowhere. */
    public void handleSystemMessage(Component message, boolean overlay) {
        ClientChatReceivedEvent.System event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, overlay));
        if (event.isCanceled()) return;
        if (overlay) minecraft.gui.setOverlayMessage(event.getMessage(), false);
        else minecraft.gui.getChat().addMessage(event.getMessage());
    }
}
