// Stand-in for Minecraft: the flags a tooltip is drawn with (advanced F3+H, creative); only the type is used here.
package net.minecraft.world.item;

public interface TooltipFlag {
}
