// Stand-in for Create: why a contraption could not be assembled, as a message for the player.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Carries a translatable player message keyed under create.gui.assembly.exception; position
 * factories pass x, y, z as arguments.
 */
public class AssemblyException extends Exception {
    public final Component component;

    public AssemblyException(Component component) {
        super(null, null, false, false);
        this.component = component;
    }

    public AssemblyException(String langKey, Object... args) {
        this(Component.translatable("create.gui.assembly.exception." + langKey, args));
    }

    public static AssemblyException unloadedChunk(BlockPos pos) {
        return new AssemblyException("chunkNotLoaded", pos.getX(), pos.getY(), pos.getZ());
    }

    public static AssemblyException structureTooLarge() {
        return new AssemblyException("structureTooLarge");
    }

    public static AssemblyException unmovableBlock(BlockPos pos) {
        return new AssemblyException("unmovableBlock", pos.getX(), pos.getY(), pos.getZ());
    }
}
