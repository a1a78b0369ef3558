/*
 * Checks that the chat listener moves a wide overlay message from this mod into chat, while a
 * narrow one from this mod stays on the overlay. A wide literal message not from this mod also
 * stays on the overlay. GUI scale 4 narrows the screen so the wide key no longer fits, and the
 * finally block puts scale 2 back.
 */
package com.obnolor.cablecars.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import standin.Loader;

class ClientMessagesTest {

    @Test
    void longOverlayMessageMovesToChatAndShortOneStays() {
        Loader.startClient();
        Minecraft mc = Minecraft.getInstance();
        // 854 pixels at GUI scale 4 is 214 wide, so a message wider than 206 no longer fits.
        mc.getWindow().setGuiScale(4);
        try {
            Component wide = Component.translatable("cablecars.rope.first_selected");
            Component narrow = Component.translatable("cablecars.rope.selection_cleared");
            // Sixty x's are wider than the limit, but a literal carries none of this mod's keys,
            // so width alone must not move it.
            Component foreign = Component.literal("x".repeat(60));

            // The game hands system messages from the server to the chat listener.
            mc.getChatListener().handleSystemMessage(wide, true);
            assertTrue(mc.gui.getChat().getMessages().contains(wide));
            assertNotSame(wide, mc.gui.getOverlayMessage());

            mc.getChatListener().handleSystemMessage(narrow, true);
            assertSame(narrow, mc.gui.getOverlayMessage());
            assertFalse(mc.gui.getChat().getMessages().contains(narrow));

            // Only this mod's messages move.
            mc.getChatListener().handleSystemMessage(foreign, true);
            assertSame(foreign, mc.gui.getOverlayMessage());
            assertFalse(mc.gui.getChat().getMessages().contains(foreign));
        } finally {
            // Runs even when an assertion fails, so the scale set above does not carry over to
            // later tests that use the same client.
            mc.getWindow().setGuiScale(2);
        }
    }
}
