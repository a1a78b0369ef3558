// Stand-in for Minecraft: a server player's game mode, which sets the player's abilities.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        setGameModeForPlayer(GameType.SURVIVAL);
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** Switches the mode; false when the player already is in it. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer)
            return false;
        setGameModeForPlayer(mode);
        return true;
    }

    private void setGameModeForPlayer(GameType mode) {
        gameModeForPlayer = mode;
        Abilities abilities = player.getAbilities();
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        abilities.instabuild = creative;
        abilities.mayfly = creative || spectator;
        abilities.invulnerable = creative || spectator;
        abilities.flying = spectator || (creative && abilities.flying);
        abilities.mayBuild = mode == GameType.SURVIVAL || creative;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    public boolean isSurvival() {
        return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE;
    }
}
