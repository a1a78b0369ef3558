// Stand-in for Jade: where plug-ins add tooltip components and ray-trace callbacks on the client.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

import snownee.jade.api.callback.JadeRayTraceCallback;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> block);

    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entity);

    void addRayTraceCallback(JadeRayTraceCallback callback);

    EntityAccessor.Builder entityAccessor();

    boolean isServerConnected();

    boolean isShowDetailsPressed();
}
