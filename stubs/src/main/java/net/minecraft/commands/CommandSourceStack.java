// Stand-in for Minecraft: who runs a command, where, in which level and with which permission level; keeps the feedback it is sent.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final boolean silent;
    private final List<Component> messages;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false, new ArrayList<>());
    }

    private CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
            Component displayName, MinecraftServer server, @Nullable Entity entity, boolean silent, List<Component> messages) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.messages = messages;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, worldPosition, this.level, level, textName, displayName, server, entity, silent, messages);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return new CommandSourceStack(source, pos, level, permissionLevel, textName, displayName, server, entity, silent, messages);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent)
            return;
        Component text = message.get();
        messages.add(text);
        if (source.acceptsSuccess())
            source.sendSystemMessage(text);
    }

    public void sendFailure(Component message) {
        if (silent)
            return;
        messages.add(message);
        if (source.acceptsFailure())
            source.sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        source.sendSystemMessage(message);
    }

    /** Every line of feedback this source (and its copies) was sent, in order. */
    public List<Component> messages() {
        return messages;
    }
}
