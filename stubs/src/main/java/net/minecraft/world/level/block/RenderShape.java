// Stand-in for Minecraft: how a block is drawn: its model, by a block-entity renderer, or not at all.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
