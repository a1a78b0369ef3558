// Stand-in for Minecraft: a random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    int nextInt(int bound);

    double nextDouble();

    /** Backed by {@link java.util.Random}. */
    record Simple(Random random) implements RandomSource {
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
