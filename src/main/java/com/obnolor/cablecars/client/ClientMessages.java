/*
 * Watches incoming overlay (action bar) system messages. If a message belongs to this mod and is
 * wider than the GUI-scaled screen minus a margin on each side, it cancels the overlay and adds
 * the same message to chat instead.
 */
package com.obnolor.cablecars.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * This mod's overlay status messages that are too wide for the screen are
 * moved to the chat instead.
 */
public final class ClientMessages {
    private static final int MARGIN = 4;

    static void init() {
        NeoForge.EVENT_BUS.addListener(ClientMessages::onSystemMessage);
    }

    private static void onSystemMessage(ClientChatReceivedEvent.System event) {
        if (!event.isOverlay() || !ours(event.getMessage())) return;
        Minecraft mc = Minecraft.getInstance();
        // Short messages stay on the overlay; e.g. at a scaled width of 320 the limit is 312
        // pixels.
        if (mc.font.width(event.getMessage()) <= mc.getWindow().getGuiScaledWidth() - 2 * MARGIN) return;
        event.setCanceled(true);
        mc.gui.getChat().addMessage(event.getMessage());
    }

    /**
     * Searches the whole component tree: a translation key starting with "cablecars.", any
     * component argument of it, or any sibling counts, and the search stops at the first match.
     */
    private static boolean ours(Component message) {
        if (message.getContents() instanceof TranslatableContents t) {
            if (t.getKey().startsWith("cablecars.")) return true;
            for (Object arg : t.getArgs())
                if (arg instanceof Component c && ours(c)) return true;
        }
        for (Component sibling : message.getSiblings())
            if (ours(sibling)) return true;
        return false;
    }

    private ClientMessages() {
    }
}
