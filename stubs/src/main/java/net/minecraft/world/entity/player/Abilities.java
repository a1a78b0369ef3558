// Stand-in for Minecraft: what a player may do (here: build without using items, as in creative).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
