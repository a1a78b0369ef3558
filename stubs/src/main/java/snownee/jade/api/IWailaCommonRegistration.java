// Stand-in for Jade: where plug-ins add the server's data providers, by block or entity class.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends Block> block);

    void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<? extends Entity> entity);
}
