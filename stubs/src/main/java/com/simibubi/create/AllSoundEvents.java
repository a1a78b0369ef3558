// Stand-in for Create: Create's sound entries; sound is not rebuilt, so playing one does nothing.
package com.simibubi.create;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

public class AllSoundEvents {
    public static final SoundEntry CONTRAPTION_ASSEMBLE = new SoundEntry("contraption_assemble");

    public record SoundEntry(String id) {
        public void playOnServer(Level level, Vec3i pos) {}
    }
}
