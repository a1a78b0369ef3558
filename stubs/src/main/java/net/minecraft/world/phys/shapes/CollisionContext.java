// Stand-in for Minecraft: who is asking for a block's shape; here always nobody in particular.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    /** The context of no entity. */
    enum Empty implements CollisionContext {
        INSTANCE
    }
}
