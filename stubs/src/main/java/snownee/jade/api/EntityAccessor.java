// Stand-in for Jade: a looked-at entity, and the builder plug-ins make one with.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public interface EntityAccessor extends Accessor<EntityHitResult> {
    default Entity getEntity() {
        return getHitResult().getEntity();
    }

    interface Builder {
        Builder level(Level level);

        Builder player(Player player);

        Builder entity(Entity entity);

        Builder hit(EntityHitResult hit);

        Builder serverConnected(boolean connected);

        Builder showDetails(boolean showDetails);

        Builder requireVerification();

        EntityAccessor build();
    }
}
