// Stand-in for Minecraft: the client singleton: its level and player (as set by a test), font, window, GUI, chat listener, models and block renderer.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The game's client level and local player are plain {@link Level} and {@link Player} here; both are null until set. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public Level level;
    @Nullable
    public Player player;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final Window window = new Window();
    private final ChatListener chatListener = new ChatListener(this);
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }
}
