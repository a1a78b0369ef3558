// Stand-in for Minecraft: the spawn category an entity type belongs to.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC;
}
