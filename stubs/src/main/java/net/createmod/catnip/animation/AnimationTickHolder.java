// Stand-in for Catnip: the client's animation clock; no frames are drawn here, so it stays at 0.
package net.createmod.catnip.animation;

import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    /** The render time for drawing in the given level (one client clock for every level here). */
    public static float getRenderTime(LevelAccessor level) {
        return 0;
    }

    private AnimationTickHolder() {}
}
