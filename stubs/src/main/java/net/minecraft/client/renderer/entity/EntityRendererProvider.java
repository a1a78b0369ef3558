// Stand-in for Minecraft: makes an entity renderer from the client's render context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers may use while being made; nothing here needs more than its presence. */
    class Context {
    }
}
