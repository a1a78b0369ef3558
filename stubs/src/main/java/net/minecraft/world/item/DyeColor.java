// Stand-in for Minecraft: the dye colours (the one the mod uses).
package net.minecraft.world.item;

public enum DyeColor {
    RED;
}
