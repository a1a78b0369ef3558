// Stand-in for Minecraft: how a block reacts to being pushed by a piston or contraption.
package net.minecraft.world.level.material;

public enum PushReaction {
    DESTROY, BLOCK
}
