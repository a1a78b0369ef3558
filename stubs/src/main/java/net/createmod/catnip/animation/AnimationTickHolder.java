// Stand-in for Catnip: the client's animation clock: whole ticks counted by tick() plus the partial tick of the frame.
package net.createmod.catnip.animation;

import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    private static int ticks;
    private static float partialTicks;

    /** Called once per client tick. */
    public static void tick() {
        ticks++;
    }

    public static void reset() {
        ticks = 0;
        partialTicks = 0;
    }

    /** The fraction of a tick the frame being drawn lies past the last tick, in [0, 1). */
    public static void setPartialTicks(float partial) {
        partialTicks = partial;
    }

    /** The render time for drawing in the given level (one client clock for every level here). */
    public static float getRenderTime(LevelAccessor level) {
        return ticks + partialTicks;
    }

    private AnimationTickHolder() {}
}
