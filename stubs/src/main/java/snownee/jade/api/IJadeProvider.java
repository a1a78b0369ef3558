// Stand-in for Jade: a provider's id, which pairs a server data provider with its tooltip.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
