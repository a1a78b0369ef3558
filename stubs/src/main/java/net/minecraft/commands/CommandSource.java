// Stand-in for Minecraft: something that runs commands and receives their feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** A source that hears nothing. */
    CommandSource NULL = new CommandSource() {
    };

    default void sendSystemMessage(Component message) {
    }

    default boolean acceptsSuccess() {
        return false;
    }
}
