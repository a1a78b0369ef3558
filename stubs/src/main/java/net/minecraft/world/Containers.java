// Stand-in for Minecraft: spills item stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** Drops the stack at the point in random-sized handfuls of 10 to 30 items, as a broken chest spills. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        double width = 0.25;
        double spread = 1 - width;
        while (!stack.isEmpty()) {
            double px = Math.floor(x) + level.random.nextDouble() * spread + width / 2;
            double py = Math.floor(y) + level.random.nextDouble() * spread;
            double pz = Math.floor(z) + level.random.nextDouble() * spread + width / 2;
            level.addFreshEntity(new ItemEntity(level, px, py, pz, stack.split(level.random.nextInt(21) + 10)));
        }
    }

    private Containers() {
    }
}
