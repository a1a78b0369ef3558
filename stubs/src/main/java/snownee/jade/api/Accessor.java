// Stand-in for Jade: the looked-at thing as one side sees it, with the data the server sent for it.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface Accessor<T extends HitResult> {
    Level getLevel();

    Player getPlayer();

    T getHitResult();

    /** Empty until the server's data arrives. */
    CompoundTag getServerData();

    boolean isServerConnected();
}
