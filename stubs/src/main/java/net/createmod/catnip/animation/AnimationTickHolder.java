// Stand-in for Catnip: the client's animation clock, read from the level's game time (no frames, so no partial ticks).
package net.createmod.catnip.animation;

import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    /** The render time for drawing in the given level (one client clock for every level here). */
    public static float getRenderTime(LevelAccessor level) {
        return level instanceof net.minecraft.world.level.Level l ? l.getGameTime() : 0;
    }

    private AnimationTickHolder() {}
}
